/*
 * Checks two list-adapter behaviours directly, without opening any screen. One test runs each of
 * six adapters through a filter with an empty query and then replaces its data. It expects the
 * adapter's items to equal the new list exactly, with no old items and no second copy. The other
 * test binds a row for an album with a thumbnail and then reuses that view for an album without
 * one. It expects a loading indicator and no leftover bitmap.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garleren.music4uplayer.models.Album;
import com.garleren.music4uplayer.models.AlbumAdapter;
import com.garleren.music4uplayer.models.Comment;
import com.garleren.music4uplayer.models.CommentAdapter;
import com.garleren.music4uplayer.models.SongAdapter;
import com.garleren.music4uplayer.models.SongPlaylistAdapter;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.VideoAdapter;
import com.garleren.music4uplayer.models.VideoBeat;
import com.garleren.music4uplayer.models.VideoBeatAdapter;
import com.garleren.music4uplayer.models.Videos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The list adapters' filter source and recycled rows. */
public class AdapterTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** After a filter with an empty query, new list data is the whole filter source, once. */
	private static <T> void emptyFilterThenNewData(ArrayAdapter<T> adapter, Supplier<List<T>> items,
			Consumer<List<T>> setListData, List<T> data) throws Exception {
		// A one-element array lets the filter callback set a flag, since a lambda may only capture
		// effectively final locals.
		boolean[] filtered = { false };
		// Filtering is asynchronous and reports through this listener. The count is ignored,
		// because only completion matters.
		adapter.getFilter().filter("", count -> filtered[0] = true);
		// setListData must run after the filter has published its result, or a late result could
		// overwrite the new data and the check would depend on timing.
		waitUntil("the filter", () -> filtered[0]);
		setListData.accept(data);
		// Comparing against the exact list catches both leftovers and duplication; for example,
		// [song 3] must not come back as [song 3, song 3].
		assertEquals(data, items.get());
	}

	/**
	 * The first two constructor arguments both take id; every other argument is a fixed value.
	 */
	private static Songs song(int id) {
		return new Songs(id, id, 1, "Song " + id, "", "", 0, 0, 0, 0, false, false, "US");
	}

	@Test
	public void anEmptyFilterLeavesNewListDataSingle() throws Exception {
		List<Songs> songs = Arrays.asList(song(1), song(2));
		// Each adapter gets a fresh ArrayList, because the Arrays.asList lists are fixed-size and
		// the adapter may add to or clear its data.
		SongAdapter songAdapter = new SongAdapter(context, R.layout.item_songs, new ArrayList<>(songs), null);
		emptyFilterThenNewData(songAdapter, () -> songAdapter.items, songAdapter::setListData, Arrays.asList(song(3)));

		SongPlaylistAdapter playlist = new SongPlaylistAdapter(context, R.layout.item_playlist_songs, new ArrayList<>(songs), null);
		emptyFilterThenNewData(playlist, () -> playlist.items, playlist::setListData, Arrays.asList(song(3)));

		List<Videos> videos = Arrays.asList(new Videos(1, "One", "", "", 0, 0, 0, 0, false));
		VideoAdapter videoAdapter = new VideoAdapter(context, R.layout.item_video, new ArrayList<>(videos), null);
		emptyFilterThenNewData(videoAdapter, () -> videoAdapter.items, videoAdapter::setListData,
				Arrays.asList(new Videos(2, "Two", "", "", 0, 0, 0, 0, false)));

		VideoBeatAdapter beats = new VideoBeatAdapter(context, R.layout.item_video_beat,
				new ArrayList<>(Arrays.asList(new VideoBeat(1, "One", "", ""))), new VideoBeatAdapter.AdapterVideoBeatListener() {
					public void click_Play(VideoBeat item, int pos) {
					}

					public void no_item(boolean isEmpty) {
					}
				});
		emptyFilterThenNewData(beats, () -> beats.items, beats::setListData, Arrays.asList(new VideoBeat(2, "Two", "", "")));

		CommentAdapter comments = new CommentAdapter(context, R.layout.item_comment,
				new ArrayList<>(Arrays.asList(new Comment(1, 1, "one", "A", "", 0, "", false))), null);
		emptyFilterThenNewData(comments, () -> comments.items, comments::setListData,
				Arrays.asList(new Comment(2, 1, "two", "B", "", 0, "", false)));

		AlbumAdapter albums = new AlbumAdapter(context, R.layout.item_album,
				new ArrayList<>(Arrays.asList(new Album(1, "One", "", "", 0, false))), null);
		emptyFilterThenNewData(albums, () -> albums.items, albums::setListData, Arrays.asList(new Album(2, "Two", "", "", 0, false)));
	}

	@Test
	public void aRecycledAlbumRowWaitsForItsOwnThumb() throws Exception {
		Album shown = new Album(1, "One", "", "", 0, false);
		shown.thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AlbumAdapter albums = new AlbumAdapter(context, R.layout.item_album,
				new ArrayList<>(Arrays.asList(shown, new Album(2, "Two", "", "", 0, false))), null);
		ListView list = new ListView(context);
		// getView(0) builds a row for the album with a thumb. Passing that row as convertView to
		// getView(1) makes the adapter rebind the same view for the album with no thumb, as a
		// scrolling list would.
		View row = albums.getView(1, albums.getView(0, null, list), list);
		// The reused row must show the progress bar for album 2, whose thumb is not loaded.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_album_progress_bar).getVisibility());
		// No BitmapDrawable means album 1's 8x8 bitmap did not carry over into album 2's row.
		assertFalse(((ImageView) row.findViewById(R.id.item_album_thumb)).getDrawable() instanceof BitmapDrawable);
	}
}
