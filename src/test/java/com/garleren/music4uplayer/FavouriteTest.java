/*
 * Likes one song in the library and one video in the video list, then checks that the favourites
 * screen shows each under its own tab. Both screens are finished before favourites opens. The
 * likes therefore reach it only through state kept outside those screens.
 */
package com.garleren.music4uplayer;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleren.music4uplayer.activity.FavouriteActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.VideoActivity;

import apphost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FavouriteTest extends AppTest {

	@Test
	public void likedSongsAndVideos() throws Exception {
		MainActivity main = openMain();
		LibraryActivity library = openLibrary(main);
		// Row 2 of the song list is the song expected first in favourites.
		row((ListView) library.findViewById(R.id.libs_listView_all), 2).findViewById(R.id.item_song_btnLike).performClick();
		library.finish();
		click(main, R.id.more);
		VideoActivity videos = Host.follow(VideoActivity.class);
		ListView videoList = (ListView) videos.findViewById(R.id.video_listView);
		waitUntil("the videos", () -> videoList.getAdapter().getCount() == 6);
		// Row 4 of the videos is the one expected as the only liked video.
		row(videoList, 4).findViewById(R.id.item_video_btnLike).performClick();
		videos.finish();

		click(main, R.id.main_layout_content_btnFavouites);
		FavouriteActivity favourite = Host.follow(FavouriteActivity.class);
		ListView songs = (ListView) favourite.findViewById(R.id.favourite_listView_song);
		assertEquals(View.VISIBLE, songs.getVisibility());
		// Items are compared by their toString text.
		assertEquals("Salt and Stone", songs.getAdapter().getItem(0).toString());
		((RadioButton) favourite.findViewById(R.id.tab_video)).setChecked(true);
		ListView likedVideos = (ListView) favourite.findViewById(R.id.favourite_listView_video);
		assertEquals(View.VISIBLE, likedVideos.getVisibility());
		assertEquals(1, likedVideos.getAdapter().getCount());
		assertEquals("Paper Boats (Lyric Video)", likedVideos.getAdapter().getItem(0).toString());
	}
}
