/*
 * Keeps a table of profile feed settings keyed by user name and turns a downloaded profile JSON
 * into a local HTML slideshow page. A caller registers a user with AddInstagramStruct and stores
 * fetched JSON through JsonInstagramChanged, which reports whether it differs from the stored
 * copy. SetInstagramStruct then parses that JSON into the struct's post list. DeleteOldDownload
 * trims the user's download folder to the files the current posts use. MakeHtml copies those
 * images into the user's folder, writes index.html from two asset fragments around one filled
 * template per post, and deletes stale files. All per-user state lives in the InstagramStruct
 * objects held by the singleton's table.
 */
package com.calsanix.tvplayerandroid.Plugins.Instagram;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.joda.time.DateTime;

public class Instagram {

	public static final String INSTAGRAM_URL = "https://www.instagram.com/%s/?__a=1";
	/**
	 * File name that DeleteOldDownload always keeps in the download folder, even when no post
	 * refers to it.
	 */
	public static final String JSON_FILE = "instagram.json";
	public static final String HTML_FILE = "index.html";
	private static Instagram instance;
	/**
	 * A put for a name that is already present replaces its entry, which discards the stored JSON
	 * and the parsed posts.
	 */
	private Hashtable<String, InstagramStruct> listInstagramUser = new Hashtable<String, InstagramStruct>();

	/**
	 * Created lazily on the first call, so every caller after that shares one table.
	 */
	public static Instagram getInstance() {
		if (instance == null)
			instance = new Instagram();

		return instance;
	}

	public void AddInstagramStruct(String userName, int numberPost, int transitionTime, String imageType) {
		listInstagramUser.put(userName, new InstagramStruct(userName, numberPost, transitionTime, imageType));
	}

	/**
	 * Parses the stored Json and replaces the posts in ListPost. Null, empty or "[]" Json leaves
	 * the struct unchanged.
	 */
	public void SetInstagramStruct(InstagramStruct instagram) {
    try {
    	if (instagram == null || TextUtils.isEmpty(instagram.Json))
    		return;
    
    	if (instagram.Json.equals("[]"))
    		return;
    
    		InstagramJson instagramJson = new Gson().fromJson(instagram.Json, InstagramJson.class);
    		// Every level down to the edges array is checked, so JSON of another shape, or with no
    		// posts, leaves the profile name, the profile image and the posts as they were.
    		if (instagramJson != null && instagramJson.graphql != null && instagramJson.graphql.user != null && instagramJson.graphql.user.edge_owner_to_timeline_media != null
    				&& instagramJson.graphql.user.edge_owner_to_timeline_media.edges != null && instagramJson.graphql.user.edge_owner_to_timeline_media.edges.length > 0) {
    			instagram.ProfileName = instagramJson.graphql.user.full_name;
    			instagram.ProfileImageUrl = instagramJson.graphql.user.profile_pic_url_hd;
    
    			// Old posts are dropped only after new edges are known to exist.
    			instagram.ListPost.clear();
    			int count = 0;
    			for (InstagramJson.Edges item : instagramJson.graphql.user.edge_owner_to_timeline_media.edges) {
    
            // NumberPost caps how many image posts are kept, and reaching the cap ends the method
            // at once. Example: NumberPost 3 with edges [video, image, image, image, image] keeps
            // the first three images and never visits the last one. A NumberPost of 0 or less
            // leaves the list empty.
            if (count >= instagram.NumberPost)
              return;
            // Videos are skipped and do not count toward the cap.
            if (!item.node.is_video) {
    					String text = "";
    					// Only the first caption edge is used, and a post with no caption edges
    					// gets empty text.
    					if (item.node.edge_media_to_caption.edges.length > 0)
    						text = item.node.edge_media_to_caption.edges[0].node.text;
    
    					// The timestamp is multiplied by 1000 because Joda's DateTime(long) takes
    					// milliseconds, so the field is treated as seconds.
    					instagram.AddPost(new DateTime(item.node.taken_at_timestamp * 1000), item.node.edge_liked_by.count, item.node.display_url, text);
    					count++;
    
    					Log.d("Debug_TvPlayer", "edge.node.display_url): " + item.node.display_url);
    					Log.d("Debug_TvPlayer", "text: " + text);
    					Log.d("Debug_TvPlayer", "date: " + new DateTime(item.node.taken_at_timestamp * 1000));
    				}
    			}
    		}
		} catch (Exception e) {
			// An exception thrown while reading a node ends the loop, and the posts already added
			// stay in the list.
			Utils.SaveExceptionLog("SetInstagramStruct", e);
		}
	}

	/**
	 * Stores json on the struct only when it is non-empty and differs from the stored copy, and
	 * returns true only then. Example: stored "A" and new "A" gives false; stored "" and new "A"
	 * stores "A" and gives true.
	 */
	public boolean JsonInstagramChanged(InstagramStruct instagram, String json) {
		try {
			if (TextUtils.isEmpty(json))
				return false;

			if (!TextUtils.isEmpty(instagram.Json) && instagram.Json.equals(json))
				return false;

			instagram.Json = json;
			return true;

		} catch (Exception e) {
			// A null struct with non-empty json throws here, so it reports no change.
			return false;
		}
	}

	public InstagramStruct GetInstagramStruct(String userName) {
		return listInstagramUser.get(userName);
	}

	public boolean ContainsInstagramStruct(String userName) {
		return listInstagramUser.containsKey(userName);
	}

	public void DeleteOldDownload(InstagramStruct instagramStruct) {
		// Downloads live in PATH_INSTAGRAM/user/download. The folder is created when it is
		// missing, so there is a directory for the listing below to read.
		String downloadPath = DEFS.PATH_INSTAGRAM + "/" + instagramStruct.UserName + "/download";
		File downloadPathFile = new File(downloadPath);
		if (!downloadPathFile.exists())
			downloadPathFile.mkdirs();

		// Only the JSON file, the profile image and each post's image are kept in the download
		// folder. Names that could not be derived from a URL are null and are not added.
		ArrayList<String> validFiles = new ArrayList<String>();
		validFiles.add(JSON_FILE);

		if (!TextUtils.isEmpty(instagramStruct.GetProfileImageName()))
			validFiles.add(instagramStruct.GetProfileImageName());

		for (InstagramStruct.InstagramPost post : instagramStruct.ListPost)
			if (!TextUtils.isEmpty(post.GetImageFileName()))
				validFiles.add(post.GetImageFileName());

		for (File item : downloadPathFile.listFiles()) {
			if (!validFiles.contains(item.getName()))
				Utils.DeleteFile(downloadPath, item.getName());
		}

	}

	/**
	 * Builds PATH_INSTAGRAM/user/index.html from the current posts. An image is copied from the
	 * download folder into the user folder only when it is absent there. A post gets an HTML entry
	 * only if its image exists in the user folder after that step, so a post whose image was never
	 * downloaded is left out of the page.
	 */
	public void MakeHtml(InstagramStruct instagram, Context context) {
    try
      {
        ArrayList<String> validFiles = new ArrayList();
        String targetPath = DEFS.PATH_INSTAGRAM + "/" + instagram.UserName;
        String downloadPath = DEFS.PATH_INSTAGRAM + "/" + instagram.UserName + "/download";
        if (!TextUtils.isEmpty(instagram.ProfileImageUrl))
        {
          File imageTarget = new File(targetPath, instagram.GetProfileImageName());
          File imageDownload = new File(downloadPath, instagram.GetProfileImageName());
          validFiles.add(instagram.GetProfileImageName());
          if ((!imageTarget.exists()) && (imageDownload.exists())) {
            Utils.CopyFile(downloadPath, instagram.GetProfileImageName(), targetPath, instagram.GetProfileImageName());
          }
        }
        StringBuilder htmlPosts = new StringBuilder();
        for (InstagramStruct.InstagramPost post : instagram.ListPost)
        {
          // Each post starts from a fresh copy of the template, because the replacements change
          // the builder in place.
          StringBuilder entryHTML = new StringBuilder(HTMLEntryToReplace());
          File imageDownload = new File(downloadPath, post.GetImageFileName());
          File imageTarget = new File(targetPath, post.GetImageFileName());
          validFiles.add(post.GetImageFileName());
          if ((!imageTarget.exists()) && (imageDownload.exists()))
              Utils.CopyFile(downloadPath, post.GetImageFileName(), targetPath, post.GetImageFileName());
          if (imageTarget.exists())
          {
            // Each indexOf/replace pair swaps only the first occurrence of one placeholder in this
            // entry.
            int index = entryHTML.indexOf("%#plugin_pub_date#%");
            entryHTML.replace(index, index + "%#plugin_pub_date#%".length(), post.GetFormatedDate());
            index = entryHTML.indexOf("%#plugin_like_count#%");
            entryHTML.replace(index, index + "%#plugin_like_count#%".length(), post.GetLikeCount());
            // Post text comes from the feed, so it is HTML-escaped before insertion
            index = entryHTML.indexOf("%#plugin_post_text#%");
            entryHTML.replace(index, index + "%#plugin_post_text#%".length(), TextUtils.htmlEncode(post.GetText()));

            index = entryHTML.indexOf("%#plugin_post_image#%");
            // The image placeholder occurs twice in the template, so the same replacement runs
            // twice. The name is quoted because it sits inside a CSS url().
            entryHTML.replace(index, index + "%#plugin_post_image#%".length(), "'" + post.GetImageFileName() + "'");
            index = entryHTML.indexOf("%#plugin_post_image#%");
            entryHTML.replace(index, index + "%#plugin_post_image#%".length(), "'" + post.GetImageFileName() + "'");
            index = entryHTML.indexOf("%#plugin_page_name#%");
            entryHTML.replace(index, index + "%#plugin_page_name#%".length(), TextUtils.htmlEncode(instagram.ProfileName));
            index = entryHTML.indexOf("%#plugin_page_logo#%");
            entryHTML.replace(index, index + "%#plugin_page_logo#%".length(), instagram.GetProfileImageName());
            htmlPosts.append(entryHTML);
          }
        }
        Log.d("Debug_TvPlayer", "Makie HTML finish");

        // The top fragment gets the image mode. The bottom fragment gets the user name as footer
        // and the transition time, for which GetTransitionTime gives "5" when it is 0.
        StringBuilder htmlTop = Utils.ReadAssetSB("instagram_plugin_top.html", context);

        StringBuilder htmlBottom = Utils.ReadAssetSB("instagram_plugin_bottom.html", context);

        int index = htmlTop.indexOf("%#plugin_modo_imagem#%");
        htmlTop.replace(index, index + "%#plugin_modo_imagem#%".length(), instagram.ImageType);
        index = htmlBottom.indexOf("%#plugin_footer#%");
        htmlBottom.replace(index, index + "%#plugin_footer#%".length(), instagram.UserName);
        index = htmlBottom.indexOf("%#plugin_tempo_transicao#%");
        htmlBottom.replace(index, index + "%#plugin_tempo_transicao#%".length(), instagram.GetTransitionTime());


        File fileHTML = new File(targetPath, "index.html");

        // The three writes below append, so the old page is deleted first; otherwise the new
        // content would be added after the old.
        if (fileHTML.exists())
          Utils.DeleteFile(targetPath, "index.html");
        Utils.SaveDataLocalAppend(targetPath, htmlTop.toString(), "index.html");
        Utils.SaveDataLocalAppend(targetPath, htmlPosts.toString(), "index.html");
        Utils.SaveDataLocalAppend(targetPath, htmlBottom.toString(), "index.html");

        // Final cleanup of the user folder: subfolders, including download, stay, and so do files
        // named in validFiles. Any other file, such as the image of a post no longer listed, is
        // deleted.
        validFiles.add("index.html");

        File targetPathFile = new File(targetPath);
        for (File item : targetPathFile.listFiles())
        {
          if ((item.isDirectory()) || (validFiles.contains(item.getName())))
          {
            Log.d("Debug_TvPlayer", "Exists File: " + item.getName());
          }
          else
          {
            Utils.DeleteFile(targetPath, item.getName());
            Log.d("Debug_TvPlayer", "Delete File: " + targetPath);
            Log.d("Debug_TvPlayer", "Delete File: " + item.getName());
          }
        }
    } catch (Exception e) {
      Utils.SaveExceptionLog("MakeHtml", e);
    }
	}

	/**
	 * Template for one post. Each %#name#% placeholder is filled in MakeHtml.
	 */
	private String HTMLEntryToReplace() {
		return "<div class=\"plugin-entry hidden\">" +
				"<div class=\"image-side\">" +
				"<div class=\"post-image\" style=\"background-image: url(%#plugin_post_image#%);\"></div>" +
				"</div><div class=\"content-side\"><div class=\"plugin-header\">" +
				"<div class=\"plugin-avatar\"><img src=\"%#plugin_page_logo#%\" alt=\"Plugin Page Logo\"></div><div class=\"plugin-acc-info\"><div class=\"plugin-name\"><div class=\"fit-to-box\">" +
				"<p>%#plugin_page_name#%</p></div></div><div class=\"plugin-date\" data-publishdate=\"%#plugin_pub_date#%\"><div class=\"fit-to-box\">" +
				"<p></p></div></div></div><div class=\"plugin-likes\"><div class=\"plugin-like-icon\"><svg class=\"like-icon\" height=\"30px\" width=\"30px\" viewBox=\"0 0 30 30\" style=\"enable-background:new 0 0 30 30;\">" +
				"<path style=\"fill:red\" id=\"heart-icon\" d=\"M16,28.261c0,0-14-7.926-14-17.046c0-9.356,13.159-10.399,14-0.454c1.011-9.938,14-8.903,14,0.454C30,20.335,16,28.261,16,28.261z\" /></svg></div><div class=\"plugin-like-count\"><div class=\"fit-to-box\">" +
				"<p>%#plugin_like_count#%</p></div></div></div></div><div class=\"plugin-container-text\"><div class=\"vertical-image-container\"><div class=\"post-image\" style=\"background-image: url(%#plugin_post_image#%);\"></div></div><div class=\"plugin-text\"><div class=\"fit-to-box\">" +
				"<p class=\"post-content\">%#plugin_post_text#%</p></div></div></div></div></div>";
	}
}
