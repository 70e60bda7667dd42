/*
 * Holds one user's feed settings, the latest raw JSON and the posts parsed from it, with helpers
 * that derive local file names from image URLs. The constructor sets Json to an empty string and
 * creates an empty post list, so change checks and post loops work before any download.
 */
package com.calsanix.tvplayerandroid.Plugins.Instagram;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class InstagramStruct {

	public String UserName;
	public int NumberPost;
	public int TransitionTime;
	public String ImageType;
	public String Json;
	public String ProfileImageUrl;
	public String ProfileName;
	public DateTime LastUpdate;
	public ArrayList<InstagramPost> ListPost;

	public InstagramStruct(String userName, int numberPost, int transitionTime, String modoImagem) {
		UserName = userName;
		NumberPost = numberPost;
		TransitionTime = transitionTime;
		ImageType = modoImagem;
		Json = "";
		LastUpdate = null;
		ListPost = new ArrayList<InstagramPost>();
	}

	public void AddPost(DateTime date, int likeCount, String imageUrl, String text) {
		ListPost.add(new InstagramPost(date, likeCount, imageUrl, text));
	}

	/**
	 * The name is the text between the last '/' and the first '?'; for example "a/b/pic.jpg?x=1"
	 * gives "pic.jpg". It returns null when either character is missing, when the URL is null, or
	 * when the '?' comes before the last '/'.
	 */
	public String GetProfileImageName() {
		String result = null;
		try {
			if (ProfileImageUrl.contains("/") && ProfileImageUrl.contains("?")) {
				result = ProfileImageUrl.substring(ProfileImageUrl.lastIndexOf('/') + 1, ProfileImageUrl.indexOf('?'));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A TransitionTime of 0 falls back to "5". Any other value, negative ones included, is
	 * returned as given.
	 */
	public String GetTransitionTime() {
		if (this.TransitionTime == 0)
			return "5";
		else
			return String.valueOf(this.TransitionTime);
	}

	public class InstagramPost {

		private String imageUrl;
		private DateTime date;
		private int likes;
		private String text;

		public InstagramPost(DateTime date, int likes, String imageUrl, String text) {
			this.date = date;
			this.likes = likes;
			this.imageUrl = imageUrl;
			this.text = text;
		}

		/**
		 * A null date gives an empty string instead of an exception.
		 */
		public String GetFormatedDate() {
			try {
				return date.toString();
			}catch (Exception e){
				return "";
			}
		}

		public String GetImageFileName() {
			String result = null;
			try {
				if (imageUrl.contains("/") && imageUrl.contains("?")) {
					result = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.indexOf('?'));
				}
			} catch (Exception e) {
			}
			return result;

		}

		public String GetImageUrl() {
			return imageUrl;
		}

		public String GetLikeCount() {
			return String.valueOf(likes);
		}

		public String GetText() {
			return text;
		}
	}
}
