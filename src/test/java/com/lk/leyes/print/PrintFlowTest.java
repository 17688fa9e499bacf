/*
 * Drives the photo-printing screens under Robolectric, from picking photos through sizes, copies,
 * upload, payment and the print-order list, checking prices, limits and fetch codes against a test
 * server from the base class. A fake media store, registered before each test, holds the JPEG
 * files that photos() writes, so the wall lists real pictures. openWall(), openSizes() and
 * confirm() open the wall and the size screen, and settle() waits for layout or network results
 * while the clock runs. The order list in the PrintEntityManager singleton is cleared before each
 * test, and all but one test read it through order().
 */
package com.lk.leyes.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.PrintEntity;
import com.core.module.Entity.PrintEntityManager;
import com.core.module.http.BaseParameter;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CoreHttpVolley;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.LeyPrintActivity;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.activity.SlidOrdersActivity;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.frag.Leyprint.PrintOrderListFragment;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertPrintDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-22: pick photos, sizes and copies, submit and pay, print orders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFlowTest extends AppTestBase {

	/** The device's media store: rows inserted through the ContentResolver, read back by PhotoUtils. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Each row is {id, file path}, with ids starting at 1 in insertion order; query() hands
		 * rows back in that order.
		 */
		private final List<Object[]> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }

		/**
		 * The id is taken before add() and the returned Uri after it, so both use the same number:
		 * the first insert gets id 1 and a Uri ending in /1.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) {
			rows.add(new Object[] { rows.size() + 1, v.getAsString(MediaStore.Images.Media.DATA) });
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Projection, selection and sort order are ignored, so every inserted image comes back
		 * whatever the app asks for; any newest-first ordering is the app's own.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		@Override public String getType(Uri uri) { return null; }

		@Override public int delete(Uri uri, String s, String[] a) { return 0; }

		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaStore() {
		// Registering under MediaStore.AUTHORITY routes the app's ContentResolver calls for
		// MediaStore URIs to FakeMediaStore, and a fresh provider per test starts with no rows.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		// The order list is a singleton that outlives a test, so earlier tests' photos would
		// otherwise show up in this one's totals and sizes.
		PrintEntityManager.getInstance().getPrintOrderEntitys().clear();
	}

	/** Real JPEG files in the app's files dir, each registered in the media store. */
	static List<String> photos(String album, int count, int w, int h) throws IOException {
		// Files go under the app's files dir, one folder per album name, so each album name
		// becomes a separate entry in the album drawer.
		File dir = new File(app().getFilesDir(), "DCIM/" + album);
		dir.mkdirs();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			File f = new File(dir, album + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The red channel steps by 30 per index, so photos in one album differ; the counts
			// used here stay at seven or fewer, keeping the value within 0 to 180.
			b.eraseColor(Color.rgb(30 * i, 120, 200));
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			// Only the path is stored; FakeMediaStore adds the id.
			app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			paths.add(f.getPath());
		}
		return paths;
	}

	/** Waits while the looper's clock runs (layout frames, animations). */
	static void settle(String what, Callable<Boolean> c) {
		// pass(50) runs before every check, so each poll moves the clock on by 50 ms and lets
		// frames and posted work run before the condition is read.
		waitUntil(what, () -> {
			pass(50);
			return c.call();
		});
	}

	/** The last print screen opened, to leave it as the system does. */
	static ActivityController<LeyPrintActivity> wall;

	/**
	 * The controller goes into the static field so a test can later pause, stop and destroy this
	 * exact screen.
	 */
	static LeyPrintActivity openWall() {
		wall = Robolectric.buildActivity(LeyPrintActivity.class).setup();
		LeyPrintActivity a = wall.get();
		GridView grid = a.findViewById(R.id.gridView);
		// The wall is ready once the grid has laid out a child for every adapter item; with an
		// empty store the check is 0 == 0 and passes at once.
		settle("photo wall", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return a;
	}

	static void tick(GridView grid, int i) {
		// The tick is a click on the thumbnail inside a laid-out cell, so i must be below
		// grid.getChildCount().
		grid.getChildAt(i).findViewById(R.id.iv_img).performClick();
	}

	static View screen(LeyPrintActivity a, int level) {
		// Screens are fragments tagged by level, "1" for the wall and "2" for sizes. A hidden
		// fragment counts as absent, so waiting for screen(a, 2) == null sees the size screen
		// leave even if it stays attached.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("" + level);
		return f == null || f.isHidden() ? null : f.getView();
	}

	/** Confirms the wall; the size screen once its rows show. */
	static View confirm(LeyPrintActivity a, int rows) {
		// The size screen counts as open only when its list adapter has one row per confirmed
		// photo and at least one row is laid out; asking for the wrong count makes the wait time
		// out.
		a.findViewById(R.id.btn_cfm).performClick();
		settle("size screen", () -> screen(a, 2) != null && rows(screen(a, 2)).getAdapter() != null
				&& rows(screen(a, 2)).getAdapter().getCount() == rows && rows(screen(a, 2)).getChildCount() > 0);
		return screen(a, 2);
	}

	static ListView rows(View set) {
		return set.findViewById(R.id.listView);
	}

	/** The text of a view of the screen itself, not of a list row with the same id. */
	static String own(View root, int id) {
		// Depth-first, the first match wins; the view carrying the id is assumed to be a TextView,
		// or the cast fails.
		if (root.getId() == id) {
			return ((TextView) root).getText().toString();
		}
		// AdapterView subtrees are skipped, so a row's tv_count is never taken for the screen's
		// own tv_count; when no match is found the result is null.
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				String t = own(((ViewGroup) root).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Ticks the first n photos of the wall and confirms. */
	static View openSizes(LeyPrintActivity a, int n) {
		// Ticks the first n grid cells in order, so n must not exceed the laid-out cells or the
		// selection limit.
		GridView grid = a.findViewById(R.id.gridView);
		for (int i = 0; i < n; i++) {
			tick(grid, i);
		}
		return confirm(a, n);
	}

	/**
	 * Only laid-out cells are read, each as "size price"; off-screen sizes would be missing from
	 * the list.
	 */
	static List<String> sizeTexts(View set) {
		GridView sizes = set.findViewById(R.id.gridView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < sizes.getChildCount(); i++) {
			out.add(text(sizes.getChildAt(i), R.id.tv_size) + " " + text(sizes.getChildAt(i), R.id.tv_price));
		}
		return out;
	}

	// ------------------------------------------------------------------ job 19

	@Test
	public void albumsTicksAndConfirmAskPricesAndOpenSizes() throws Exception {
		// Camera is inserted first with two portrait photos and Shots second with one landscape
		// photo, so the two albums can be told apart by count.
		List<String> camera = photos("Camera", 2, 300, 400);
		photos("Shots", 1, 400, 300);
		LeyPrintActivity a = openWall();
		GridView grid = a.findViewById(R.id.gridView);
		ListView albums = a.findViewById(R.id.listView);
		DrawerLayout drawer = a.findViewById(R.id.drawerlayout);
		assertEquals("选择照片", text(a.findViewById(R.id.top), R.id.top_title));
		// the store is read newest row first: the album inserted last fills the wall
		assertEquals(1, grid.getChildCount());
		assertEquals("已选0张/最多6张", text(a.findViewById(R.id.root), R.id.tv_count));
		// With nothing selected the confirm button is not clickable; two selections later it is.
		assertFalse(a.findViewById(R.id.btn_cfm).isClickable());

		a.findViewById(R.id.btn_album).performClick();
		settle("drawer", () -> {
			// computeScroll() advances the drawer's slide the way a drawn frame would, so
			// isDrawerOpen can become true without real drawing.
			drawer.computeScroll(); // what a drawn frame runs
			return drawer.isDrawerOpen(Gravity.START) && albums.getChildCount() == 2;
		});
		assertEquals("Shots 1张", text(albums.getChildAt(0), R.id.tv_name) + " " + text(albums.getChildAt(0), R.id.tv_count));
		assertEquals("Camera 2张", text(albums.getChildAt(1), R.id.tv_name) + " " + text(albums.getChildAt(1), R.id.tv_count));
		tick(grid, 0);
		albums.performItemClick(albums.getChildAt(1), 1, 1);
		settle("camera album", () -> {
			drawer.computeScroll();
			return grid.getChildCount() == 2 && !drawer.isDrawerVisible(Gravity.START);
		});
		// another album drops the ticks made in the first
		assertEquals("已选0张/最多6张", text(a.findViewById(R.id.root), R.id.tv_count));

		// Tick 0, then tick 1 twice: the second tap on cell 1 clears it again, leaving one photo
		// selected; one more tap on cell 1 brings the count to two.
		tick(grid, 0);
		tick(grid, 1);
		tick(grid, 1);
		assertEquals("已选1张/最多6张", text(a.findViewById(R.id.root), R.id.tv_count));
		tick(grid, 1);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
		assertEquals("已选2张/最多6张", text(a.findViewById(R.id.root), R.id.tv_count));
		assertTrue(a.findViewById(R.id.btn_cfm).isClickable());

		View set = confirm(a, 2);
		assertEquals("打印设置", text(a.findViewById(R.id.top), R.id.top_title));
		assertEquals(Arrays.asList("1寸 1.00元/张", "2寸 1.50元/张", "6寸 0.80元/张", "8寸 2.50元/张"), sizeTexts(set));
		// a size row recycled for another size shows that size
		GridView sizes = set.findViewById(R.id.gridView);
		// Passing row 0 as convertView for position 3 checks that the adapter rebinds a recycled
		// cell instead of keeping its old size and price.
		View reused = sizes.getAdapter().getView(3, sizes.getChildAt(0), sizes);
		assertEquals("8寸 2.50元/张", text(reused, R.id.tv_size) + " " + text(reused, R.id.tv_price));
		assertEquals(new HashSet<>(camera), new HashSet<>(Arrays.asList(order().get(0).getOriginalPath(), order().get(1).getOriginalPath())));
		// Two photos at the six-inch price of 0.80 make 1.60, which shows that new orders start at
		// the six-inch size.
		assertEquals("共2张 合计：￥1.60", own(set, R.id.tv_count) + " " + own(set, R.id.tv_total));
	}

	/**
	 * Seven photos give one more than the six-photo limit, so the seventh tick is refused.
	 */
	@Test
	public void limitFollowsTheConnectionAndAPriceFailureStillOpensSizes() throws Exception {
		photos("Camera", 7, 120, 160);
		LeyPrintActivity a = openWall();
		GridView grid = a.findViewById(R.id.gridView);
		for (int i = 0; i < 7; i++) {
			tick(grid, i);
		}
		// mobile data (connection type 0): at most 6
		assertEquals("最多只能选择6张照片", lastToast());
		assertEquals("已选6张/最多6张", text(a.findViewById(R.id.root), R.id.tv_count));

		try {
			// Port 1 on localhost refuses connections, so the price request fails. The finally
			// block puts back the test server's URL so later requests in this and other tests
			// reach it.
			CoreHttpVolley.getInstance().setBaseUrl("http://127.0.0.1:1/");
			View set = confirm(a, 6);
			assertTrue(lastToast(), lastToast().contains("网络"));
			assertEquals(Arrays.asList("1寸 0元/张", "2寸 0元/张", "6寸 0元/张", "8寸 0元/张"), sizeTexts(set));
			assertEquals("合计：￥0", own(set, R.id.tv_total));
			// With no prices loaded, submitting stops at a toast and opens no dialog.
			set.findViewById(R.id.btn_submit).performClick();
			assertEquals("未获取到打印价格", lastToast());
			assertNull(lastDialog());
		} finally {
			CoreHttpVolley.getInstance().setBaseUrl(server.baseUrl());
		}

		// on another connection the config's numberLimit holds
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network info replaces mobile data, and the next wall takes its limit
		// from ConfigManager rather than six.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LeyPrintActivity wifi = openWall();
		assertNotEquals(6, ConfigManager.getInstance().getNumberLimit());
		assertEquals("已选0张/最多" + ConfigManager.getInstance().getNumberLimit() + "张",
				text(wifi.findViewById(R.id.root), R.id.tv_count));
	}

	// ------------------------------------------------------------------ job 20

	static List<PrintEntity> order() {
		// The same singleton list cleared before each test; the size screen and the upload both
		// read and update its entries.
		return PrintEntityManager.getInstance().getPrintOrderEntitys();
	}

	/**
	 * A click on the i-th size cell, which the tests use to set the size of every photo in the
	 * order at once.
	 */
	static void column(View set, int i) {
		GridView sizes = set.findViewById(R.id.gridView);
		sizes.performItemClick(sizes.getChildAt(i), i, i);
	}

	/**
	 * Three photos at the one-inch price of 1.00 make 3.00. Two adds bring row 0 to three copies,
	 * so five copies cost 5.00; five minuses stop at one copy and 120 adds stop at 100.
	 */
	@Test
	public void sizeColumnCopiesAndDeleteFollowTheTotals() throws Exception {
		photos("Camera", 3, 120, 160);
		LeyPrintActivity a = openWall();
		View set = openSizes(a, 3);
		ListView list = rows(set);
		column(set, 0);
		// Waits for the last row's spinner, so the column choice has reached every row before the
		// entities are checked.
		settle("one inch", () -> ((Spinner) list.getChildAt(2).findViewById(R.id.sp_size)).getSelectedItemPosition() == 0);
		for (PrintEntity e : order()) {
			assertEquals(1, e.getPrintSize());
		}
		assertEquals("合计：￥3.00", own(set, R.id.tv_total));

		View row = list.getChildAt(0);
		row.findViewById(R.id.btn_add).performClick();
		row.findViewById(R.id.btn_add).performClick();
		assertEquals("3张 ￥3.00", text(row, R.id.tv_count) + " " + text(row, R.id.tv_price));
		assertEquals("共5张 合计：￥5.00", own(set, R.id.tv_count) + " " + own(set, R.id.tv_total));
		for (int i = 0; i < 5; i++) {
			row.findViewById(R.id.btn_minus).performClick();
		}
		assertEquals("1张", text(row, R.id.tv_count));
		for (int i = 0; i < 120; i++) {
			row.findViewById(R.id.btn_add).performClick();
		}
		assertEquals("100张 ￥100.00", text(row, R.id.tv_count) + " " + text(row, R.id.tv_price));

		// one photo's own size
		((Spinner) list.getChildAt(1).findViewById(R.id.sp_size)).setSelection(3);
		// Row 1 at eight inches adds 2.50 instead of 1.00: copies are 100 + 1 + 1 = 102 and the
		// total is 100.00 + 2.50 + 1.00 = 103.50.
		settle("eight inch", () -> "￥2.50".equals(text(list.getChildAt(1), R.id.tv_price)));
		assertEquals(8, order().get(1).getPrintSize());
		assertEquals("共102张 合计：￥103.50", own(set, R.id.tv_count) + " " + own(set, R.id.tv_total));

		// Deleting the one-inch row 2 removes one copy and 1.00, giving 101 and 102.50; deleting
		// the eight-inch row then leaves one row, and that last row cannot be deleted.
		list.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		settle("deleted", () -> list.getChildCount() == 2);
		assertEquals("共101张 合计：￥102.50", own(set, R.id.tv_count) + " " + own(set, R.id.tv_total));
		list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		settle("deleted", () -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		assertEquals("不能再删除了", lastToast());
		assertEquals(1, order().size());

		// back on the wall only the photo still ordered is ticked
		a.onBackPressed();
		// Back from the size screen, the wall (level 1) must show again and the size screen (level
		// 2) must be gone or hidden.
		settle("wall", () -> screen(a, 2) == null && screen(a, 1) != null);
		GridView grid = a.findViewById(R.id.gridView);
		int ticked = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ticked += grid.getChildAt(i).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, ticked);
		assertEquals("已选1张/最多6张", own(screen(a, 1), R.id.tv_count));
	}

	/**
	 * One photo set to one inch opens in the preview as a print sheet; the crop is set to 5:7 and
	 * its output becomes the entity's edit path.
	 */
	@Test
	public void tappedPhotoPreviewsAsItsSheetAndTheCropReplacesIt() throws Exception {
		photos("Camera", 1, 300, 400);
		LeyPrintActivity a = openWall();
		View set = openSizes(a, 1);
		column(set, 0);
		rows(set).getChildAt(0).findViewById(R.id.iv_img).performClick();
		Activity preview = follow(a);
		assertTrue(preview instanceof PhotoPreviewActivity);
		assertEquals("1/1", text(preview.findViewById(R.id.root), R.id.tv_current));
		settle("sheet", () -> {
			ImageView iv = preview.findViewById(R.id.image);
			return iv != null && iv.getDrawable() instanceof BitmapDrawable;
		});
		// the one-inch sheet: 3 x 3 pictures of 5:7, 4.08 pictures wide and 4.343 high
		Bitmap sheet = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap();
		// A 5:7 picture is 1.4 times as high as it is wide, so a sheet 4.08 pictures wide and
		// 4.343 high has a ratio of 4.343 × 1.4 / 4.08 ≈ 1.49, within 0.05.
		assertEquals(4.343 * 1.4 / 4.08, sheet.getHeight() / (double) sheet.getWidth(), 0.05);

		// External storage is reported as mounted before the cut button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		preview.findViewById(R.id.btn_cut).performClick();
		// the newest request first: the crop, not the preview itself
		Intent crop = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(5, crop.getIntExtra("aspect_x", 0));
		assertEquals(7, crop.getIntExtra("aspect_y", 0));
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		settle("image to crop", () -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).isEnabled()
				&& ((ImageView) cropper.findViewById(com.soundcloud.android.crop.R.id.crop_image)).getDrawable() != null);
		// "done" does nothing until the crop frame is made (a background job): tap until it saves
		settle("cropped", () -> {
			cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			return cropper.isFinishing();
		});
		Intent result = shadowOf(cropper).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The crop result is handed to the preview by hand, which is what closes the preview and
		// records the cropped path.
		shadowOf(preview).receiveResult(crop, Activity.RESULT_OK, result);
		assertTrue(preview.isFinishing());
		String cropped = Crop.getOutput(result).getPath();
		assertEquals(cropped, order().get(0).getEditPath());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cropped, o);
		// The cropped file's bounds alone are decoded; height over width must be within 0.03 of
		// 7/5 = 1.4.
		assertEquals(7 / 5.0, o.outHeight / (double) o.outWidth, 0.03);
		// The crop output is removed so the file is not left behind for other tests.
		new File(cropped).delete();
	}

	/**
	 * The preview is built from the intent the size screen started, then recreated, so the sheet
	 * must be drawn again from restored state.
	 */
	@Test
	public void previewSheetComesBackAfterRecreation() throws Exception {
		photos("Camera", 1, 300, 400);
		LeyPrintActivity a = openWall();
		View set = openSizes(a, 1);
		column(set, 0);
		rows(set).getChildAt(0).findViewById(R.id.iv_img).performClick();
		ActivityController<PhotoPreviewActivity> c = Robolectric.buildActivity(PhotoPreviewActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		settle("sheet", () -> sheetsShown(c.get()));
		c.recreate();
		settle("restored sheet", () -> sheetsShown(c.get()));
	}

	/** Every sheet page of the preview shows its picture. */
	static boolean sheetsShown(FragmentActivity p) {
		// Pages are the child fragments of each top fragment. Any page without a view, image view
		// or bitmap fails the check, and n > 0 keeps a preview with no pages from passing.
		int n = 0;
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			for (Fragment page : f.getChildFragmentManager().getFragments()) {
				ImageView iv = page.getView() == null ? null : page.getView().findViewById(R.id.image);
				if (iv == null || !(iv.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) iv.getDrawable()).getBitmap() == null) {
					return false;
				}
				n++;
			}
		}
		return n > 0;
	}

	// ------------------------------------------------------------------ job 21

	static Bitmap decode(byte[] jpeg) {
		// Returns null if the bytes are not a decodable image, so the size checks that follow
		// would throw.
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/**
	 * Row 0 is set to one inch (1.00) and row 1 gets a second six-inch copy (2 × 0.80), so the
	 * total is 2.60 for 3 copies.
	 */
	@Test
	public void submitLogsInComposesUploadsPaysWithPointsAndShowsTheCode() throws Exception {
		String phone = "13981000001";
		photos("Camera", 2, 300, 400);
		LeyPrintActivity a = openWall();
		View set = openSizes(a, 2);
		ListView list = rows(set);
		((Spinner) list.getChildAt(0).findViewById(R.id.sp_size)).setSelection(0);
		list.getChildAt(1).findViewById(R.id.btn_add).performClick();
		settle("prices", () -> "合计：￥2.60".equals(own(set, R.id.tv_total)));

		set.findViewById(R.id.btn_submit).performClick();
		Dialog login = lastDialog();
		// Submitting while logged out opens the login dialog; after a successful login the print
		// dialog follows and the login dialog closes.
		loginInDialog(login, phone, true);
		settle("print dialog", () -> lastDialog() instanceof AlertPrintDialog && lastDialog().isShowing());
		assertFalse(login.isShowing());
		lastDialog().findViewById(R.id.btn_print_code).performClick();
		Dialog progress = lastDialog();
		assertEquals("照片上传", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());
		// The upload is done once the screen starts an activity for a result, which is the payment
		// screen, and by then the progress dialog has closed.
		settle("upload", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertFalse(progress.isShowing());
		List<File> composed = new ArrayList<>();
		for (PrintEntity e : order()) {
			composed.add(new File(e.getOrderPath()));
			assertTrue(composed.get(composed.size() - 1).exists());
		}

		String orderNum = server.orderNumbers(phone, "print").get(0);
		JSONObject info = server.orderInfo(orderNum);
		assertEquals("2.60 3", info.getString("price") + " " + info.getString("printNum"));
		// the sheets as composed: a one-inch 3 x 3 sheet (of 285 x 400), the 6-inch photo itself
		Bitmap sheet = decode(server.file("print/" + orderNum + "/file0.jpg"));
		// Nine 285 × 400 one-inch pictures make a 1162 × 1737 sheet, which is about 4.08 pictures
		// wide (1162 / 285) and 4.34 high (1737 / 400). The six-inch file keeps the photo's own
		// 300 × 400.
		assertEquals("1162x1737", sheet.getWidth() + "x" + sheet.getHeight());
		Bitmap six = decode(server.file("print/" + orderNum + "/file1.jpg"));
		assertEquals("300x400", six.getWidth() + "x" + six.getHeight());

		server.addIntegral(phone, 260);
		Activity pay = follow(a);
		settle("assets", () -> text(pay.findViewById(R.id.root), R.id.tv_integral).startsWith("您有260积分"));
		assertEquals(orderNum + " 3张", text(pay.findViewById(R.id.root), R.id.tv_orderno) + " "
				+ text(pay.findViewById(R.id.root), R.id.tv_ordercount));
		View points = pay.findViewById(R.id.sv_Itgtick);
		// The points switch is driven by raw down and up touch events at (1, 1) rather than
		// performClick.
		points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		points.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		((EditText) pay.findViewById(R.id.et_Integral)).setText("260");
		// 260 points cover the whole 2.60, so the amount left to pay is 0.00 and the balance falls
		// to 0 after paying.
		assertEquals("合计：￥0.00", text(pay.findViewById(R.id.root), R.id.tv_totalprice));
		pay.findViewById(R.id.btn_pay).performClick();
		settle("paid", pay::isFinishing);
		assertEquals(0, server.integral(phone));

		// The payment result is passed back to the print screen by hand, which is what opens the
		// fetch-code detail.
		shadowOf(a).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		Activity detail = follow(a);
		assertTrue(detail instanceof LeyOrderDetailActivity);
		String code = server.orderInfo(orderNum).getString("fetchCode");
		settle("fetch code", () -> code.equals(text(detail.findViewById(R.id.root), R.id.tv_code)));
		assertEquals("取件码", text(detail.findViewById(R.id.top), R.id.top_title));

		// leaving the code screen goes back to the photo wall
		detail.onBackPressed();
		shadowOf(a).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		settle("wall", () -> screen(a, 2) == null && screen(a, 1) != null);
		assertFalse(a.isFinishing());
		// leaving the print screens removes the composed sheets
		wall.pause().stop().destroy();
		waitUntil("sheets removed", () -> !composed.get(0).exists() && !composed.get(1).exists());
	}

	@Test
	public void aWrongCodeStopsBeforeTheDialogAndAnExpiredSessionLogsOut() throws Exception {
		// A wrong login code must keep the user logged out with the login dialog still last. An
		// invalid session id must end the upload with a logout, no payment screen and no order on
		// the server.
		String phone = "13981000002";
		photos("Camera", 1, 120, 160);
		LeyPrintActivity a = openWall();
		View set = openSizes(a, 1);
		set.findViewById(R.id.btn_submit).performClick();
		Dialog login = lastDialog();
		int toasts = ShadowToast.shownToastCount();
		loginInDialog(login, phone, false);
		// The wait needs at least two new toasts after the refused login, counted from the total
		// before it.
		settle("refused login", () -> ShadowToast.shownToastCount() > toasts + 1);
		assertFalse(UserManager.isLogin);
		assertSame(login, lastDialog());

		login(phone);
		// The session id sent with requests is overwritten, so the next request that needs a login
		// is refused by the server.
		BaseParameter.getInstance(app()).getParamter().put("validId", "expired");
		set.findViewById(R.id.btn_submit).performClick();
		// Already logged in, submitting goes straight to the print dialog.
		assertTrue(lastDialog() instanceof AlertPrintDialog);
		lastDialog().findViewById(R.id.btn_print_code).performClick();
		settle("refused upload", () -> "用户身份失效".equals(lastToast()));
		assertFalse(UserManager.isLogin);
		assertNull(shadowOf(a).peekNextStartedActivityForResult());
		assertTrue(server.orderNumbers(phone, "print").isEmpty());
	}

	// ------------------------------------------------------------------ job 22

	/** An order made as the app's upload makes it: one file, its size and copies. */
	static JSONObject upload(File jpeg, int size, int number) {
		// The single entry is named file0 to match the one file sent, and carries its size and
		// copy count.
		JSONObject c = JSON.parseObject("{\"isConnTerminal\":false,\"numberList\":[{\"name\":\"file0\",\"number\":"
				+ number + ",\"size\":" + size + "}]}");
		final JSONObject[] got = new JSONObject[1];
		CsiiHttp.uploadFiles("syncUploadFile", new File[] { jpeg }, c, new CoreHttpAsync.OnUploadListener() {
			@Override public void onSuccess(JSONObject r) { got[0] = r; }

			// On error an empty object is stored instead of null, so the wait ends and callers can
			// tell failure by isEmpty().
			@Override public void onError(String desc) { got[0] = JSON.parseObject("{}"); }

			@Override public void progress(long uploaded, long total) { }
		});
		waitUntil("upload", () -> got[0] != null);
		return got[0];
	}

	static String payWithPoints(String phone, String orderNum, int points) {
		// Points are added first so the balance covers the payment; in the tests 160 points pay a
		// 1.60 order.
		server.addIntegral(phone, points);
		JSONObject p = new JSONObject();
		p.put("orderNum", orderNum);
		p.put("payWhat", 1);
		p.put("integralNum", points);
		final JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost("integralPay", p, new Answer(got));
		waitUntil("integralPay", () -> got[0] != null);
		// The fetch code comes from the payment reply; the Answer object from the base class fills
		// got[0].
		return got[0].getString("fetchCode");
	}

	static boolean shows(ImageView iv, int drawable) {
		// Drawables loaded from the same resource share a ConstantState, so equal states show
		// which resource the ImageView holds.
		return iv.getDrawable().getConstantState() == iv.getResources().getDrawable(drawable).getConstantState();
	}

	@Test
	public void printOrdersArePagedAndARowOpensItsFetchCode() throws Exception {
		String phone = "13981000003";
		login(phone);
		File jpeg = new File(photos("Sheets", 1, 60, 80).get(0));
		// Eleven six-inch orders of two copies each are one more than a full first page of ten.
		for (int i = 0; i < 11; i++) {
			assertNotNull(upload(jpeg, 6, 2).getString("orderNum"));
		}
		// a photo gone from disk ends the upload with an error, not with a wait without end
		assertTrue(upload(new File(jpeg.getPath() + ".gone"), 6, 2).isEmpty());
		List<String> nums = server.orderNumbers(phone, "print");
		// Only the first order is paid and collected, so its row shows a code and the collected
		// icon while the others do not.
		String collected = payWithPoints(phone, nums.get(0), 160);
		assertTrue(server.fetchPrints(collected));

		// the system rebuilds the screen with its lists (a rotation)
		ActivityController<SlidOrdersActivity> rotated = Robolectric.buildActivity(SlidOrdersActivity.class).setup();
		// Recreating the screen before use checks that the order lists come back and still load.
		rotated.recreate();
		Activity orders = rotated.get();
		orders.findViewById(R.id.rb_printorder).performClick();
		PullToRefreshListView ptr = null;
		for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
			if (f instanceof PrintOrderListFragment) {
				ptr = f.getView().findViewById(R.id.listView);
			}
		}
		final PullToRefreshListView pull = ptr;
		ListView list = pull.getRefreshableView();
		// The adapter count includes one header row, so 1 + 10 is a full first page and the first
		// order is child 1.
		settle("first page", () -> list.getAdapter().getCount() == 1 + 10 && list.getChildCount() > 2);
		View first = list.getChildAt(1);
		View second = list.getChildAt(2);
		assertEquals("订单号：" + nums.get(0), text(first, R.id.tv_ordernum));
		assertEquals("支付金额：￥1.60", text(first, R.id.tv_payamount));
		assertEquals("打印数量：2张", text(first, R.id.tv_printnumber));
		assertEquals("下单时间：" + server.orderInfo(nums.get(0)).getString("createDate"), text(first, R.id.tv_createdate));
		assertEquals("取件码：" + collected, text(first, R.id.tv_code));
		assertTrue(shows((ImageView) first.findViewById(R.id.iv_img), R.drawable.ic_extracted));
		assertEquals("取件码：", text(second, R.id.tv_code));
		assertTrue(shows((ImageView) second.findViewById(R.id.iv_img), R.drawable.ic_extracted_off));

		// a failed pull-up skips no page
		failedPullUp(pull);
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		settle("second page", () -> !pull.isRefreshing() && list.getAdapter().getCount() == 1 + 11);
		// The third pull returns no rows, and the fourth reports that everything is loaded; the
		// count stays at 1 + 11.
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		settle("empty page", () -> !pull.isRefreshing());
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals("已加载全部信息", lastToast());
		settle("end", () -> !pull.isRefreshing());
		assertEquals(1 + 11, list.getAdapter().getCount());

		// a row with its code shows it at once
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity shown = follow(orders);
		assertEquals(collected, text(shown.findViewById(R.id.root), R.id.tv_code));
		// a row without one asks the server: refused while unpaid, the code once paid
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity unpaid = follow(orders);
		settle("refusal", () -> "订单尚未支付，支付后获取提取码".equals(lastToast()));
		assertEquals("", text(unpaid.findViewById(R.id.root), R.id.tv_code));
		String code = payWithPoints(phone, nums.get(1), 160);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity detail = follow(orders);
		settle("asked code", () -> code.equals(text(detail.findViewById(R.id.root), R.id.tv_code)));

		// The message text opens the web screen with the terminal-map page, and the help button
		// opens the help screen at fragment 2 with the code in its JSON parameters.
		detail.findViewById(R.id.tv_msg).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("Web_URL").endsWith("activity/terminal.html"));
		assertEquals("网点分布", web.getStringExtra("Web_Title"));
		detail.findViewById(R.id.btn_help).performClick();
		settle("help", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent help = shadowOf(detail).getNextStartedActivity();
		assertEquals(SlidHelpQuestionActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(2, help.getIntExtra("To_Frag", 0));
		assertEquals(code, JSON.parseObject(help.getStringExtra("FragParams")).getString("code"));
	}
}
