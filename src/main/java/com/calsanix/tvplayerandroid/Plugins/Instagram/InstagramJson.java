/*
 * Gson binding classes that mirror the nested profile JSON: graphql, then user, then the timeline
 * media edges, each holding a node with an image URL, caption edges, a like count and a timestamp.
 * Fields missing from the JSON stay null, zero or false, which is why SetInstagramStruct checks
 * every level before using it.
 */
package com.calsanix.tvplayerandroid.Plugins.Instagram;

public class InstagramJson {

	/* -- MAIN -- */
	public Graphql graphql;

	/* -- LEVEL 1 -- */
	public class Graphql {
		public User user;
	}

	/* -- LEVEL 2 -- */
	public class User {
		public String biography;

		public String id;

		public String full_name;

		public String username;

		public String profile_pic_url_hd;

		public String profile_pic_url;

		public Edge_owner_to_timeline_media edge_owner_to_timeline_media;
	}

	/* -- LEVEL 2 -- */
	public class Edge_owner_to_timeline_media {
		public Edges[] edges;
	}

	/* -- LEVEL 3 -- */
	public class Edges {
		public Node node;
	}

	/* -- LEVEL 3 -- */
	public class Node {
		public String id;

		public Owner owner;

		public boolean is_video;

		public Thumbnail_Resources[] thumbnail_resources;

		public String display_url;

		public Edge_media_to_caption edge_media_to_caption;

		public Likes edge_liked_by;

		public long taken_at_timestamp;

		public String text;
	}

	/* -- LEVEL 4 -- */
	public class Thumbnail_Resources {
		public String src;

		public int config_width;

		public int config_height;
	}

	/* -- LEVEL 4 -- */
	public class Owner {
		public String id;
	}

	/* -- LEVEL 4 -- */
	public class Likes {

		public int count;
	}

	/* -- LEVEL 4 -- */
	public class Edge_media_to_caption {
		/**
		 * Caption edges reuse Edges, so the caption text is read from node.text of an edge.
		 */
		public Edges[] edges;
	}
}
