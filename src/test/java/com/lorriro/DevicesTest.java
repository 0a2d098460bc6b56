/*
 * Drives device management through AcMain and AcAdd, with static app state reset by
 * AppRun.newProcess and a DvrStandIn started on loopback before each test. The device is stopped
 * and the app's SD card folder deleted afterwards. The helpers open the device list from the side
 * menu and open AcAdd from the intent the list fragment started. They also pick a register mode in
 * its dialog, fill the form and save. save waits until AcAdd finishes and then hands its result
 * code and intent to main by hand. The tests check adding by address and by serial, form
 * validation, LAN search, QR scanning, editing and deleting, the online check and the channel
 * picker.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.DevInfo;
import com.lorriro.activity.AcAdd;
import com.lorriro.activity.AcCode;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.ExpandActivity;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.service.ServiceCheckDevOnline;
import com.talrirel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import standin.CameraStandIn;
import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private DvrStandIn dvr;
	private AcMain main;

	@Before
	public void setUp() throws Exception {
		AppRun.newProcess();
		// startDevice also sets the dvr.discovery system property to the device's discovery port
		// on 127.0.0.1.
		dvr = AppRun.startDevice();
	}

	@After
	public void tearDown() {
		dvr.stop();
		// Deletes /sdcard/VG Lite, so files one test writes are not seen by the next.
		AppRun.cleanSdCard();
	}

	private ListView deviceList() {
		// Menu entry 2 shows the device-list fragment; the list view exists only after the looper
		// has run.
		main.leftMenus[2].performClick();
		AppRun.idle();
		return (ListView) main.fgListManagerNew.getView().findViewById(R.id.listView_main_dev);
	}

	private static List<GroupBean> rows() {
		// Reads rows straight from table tb_lorriro, so tests can count what was stored regardless
		// of the UI.
		return new SQLiteDBHelper(RuntimeEnvironment.getApplication()).selectList("select _id, dev_name from tb_lorriro", null);
	}

	private AcAdd openAdd() {
		main.fgListManagerNew.getView().findViewById(R.id.title_dev_add).performClick();
		// peek leaves the started intent queued; save later takes it with
		// getNextStartedActivityForResult to pair AcAdd's result with it.
		return Robolectric.buildActivity(AcAdd.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
	}

	private static void chooseMode(AcAdd add, int mode) {
		add.findViewById(R.id.register_mode_row).performClick();
		// Mode 1 takes an address in the serial field (the edit test shows it as "IP"); mode 0
		// requires a serial, as the validation test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
	}

	/**
	 * The serial field holds either the serial or the address, depending on the chosen mode.
	 */
	private static void fill(AcAdd add, String name, String sn, String port, String user, String password) {
		((EditText) add.findViewById(R.id.device_edit_name)).setText(name);
		((EditText) add.findViewById(R.id.device_edit_sn)).setText(sn);
		((EditText) add.findViewById(R.id.device_edit_port)).setText(port);
		((EditText) add.findViewById(R.id.device_edit_user_name)).setText(user);
		((EditText) add.findViewById(R.id.device_edit_password)).setText(password);
	}

	/** Saves and hands AcAdd's result back to the screen that started it. */
	private void save(Activity add) throws InterruptedException {
		add.findViewById(R.id.title_save).performClick();
		// await returns false after about 10 s if AcAdd never finishes, for example when saving
		// does not complete.
		assertTrue("the device is probed and saved", AppRun.await(add::isFinishing));
		// Delivers AcAdd's result to main against the intent that started it, then lets main's
		// looper handle it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(),
				shadowOf(add).getResultIntent());
		AppRun.idle();
	}

	private static String rowText(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_item_desc)).getText().toString();
	}

	@Test
	public void addByHandInIpAndP2pModeProbesAndListsTheDevice() throws Exception {
		main = AppRun.launchMain();
		ListView list = deviceList();
		AcAdd add = openAdd();
		chooseMode(add, 1);
		// Address mode with the device's real port as text.
		fill(add, "Hall", "127.0.0.1", String.valueOf(dvr.port()), "admin", "1234");
		save(add);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hall", rowText(list, 0));
		DevInfo saved = SQLiteDBHelper.readDevInfo(ServiceCheckDevOnline.dbHelper, rows().get(0).getId());
		// The saved protocol type equals the value the device was built with, 0x21.
		assertEquals(0x21, saved.getProtocalType());

		add = openAdd();
		// The second add keeps the default mode, where a serial and an empty port are accepted;
		// the channel count 4 comes from the device and is read from the last group.
		fill(add, "Gate", "SN0042", "", "admin", "1234");
		save(add);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(4, ServiceCheckDevOnline.m_devGrpArray.get(ServiceCheckDevOnline.m_devGrpArray.size() - 1).getDevInfo()
				.getChannelNum());
	}

	@Test
	public void addRefusesEmptyFieldsAndDuplicates() throws Exception {
		new SQLiteDBHelper(RuntimeEnvironment.getApplication()).addNewDevToDB(
				new DevInfo(0, 1, "Hall", "127.0.0.1", "admin", "1234", 1, 0, dvr.port(), 4));
		main = AppRun.launchMain();
		deviceList();
		AcAdd add = openAdd();
		chooseMode(add, 1);
		// Each row holds name, address, port, user, the id of the field that must carry the error,
		// and the name of the expected string resource; the password is always left empty.
		String[][] cases = { { "", "10.0.0.1", "80", "admin", "device_edit_name", "dev_msg_name_null" },
				{ "X", "", "80", "admin", "device_edit_sn", "dev_msg_ip_null" },
				{ "X", "10.0.0.1", "", "admin", "device_edit_port", "dev_msg_port_null" },
				{ "X", "10.0.0.1", "80", "", "device_edit_user_name", "dev_msg_username_null" },
				{ "Hall", "10.0.0.1", "80", "admin", "device_edit_name", "devisexsited" },
				{ "X", "127.0.0.1", "80", "admin", "device_edit_sn", "snexsited" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2], c[3], "");
			add.findViewById(R.id.title_save).performClick();
			// Ids and strings are looked up by name in the app package, so the table can hold
			// plain names.
			EditText field = add.findViewById(add.getResources().getIdentifier(c[4], "id", AppRun.PACKAGE));
			assertEquals(add.getString(add.getResources().getIdentifier(c[5], "string", AppRun.PACKAGE)),
					String.valueOf(field.getError()));
			// Clears the error so a later case on the same field (rows 1 and 5 both use the name)
			// shows only its own message.
			field.setError(null);
		}
		// Mode 0 with an empty serial must complain about the serial; AcAdd stays open and the
		// table keeps its single row.
		chooseMode(add, 0);
		fill(add, "X", "", "", "admin", "");
		add.findViewById(R.id.title_save).performClick();
		assertEquals(add.getString(R.string.dev_msg_sn_null),
				String.valueOf(((EditText) add.findViewById(R.id.device_edit_sn)).getError()));
		assertFalse(add.isFinishing());
		assertEquals(1, rows().size());
	}

	@Test
	public void lanSearchListsTheDeviceAndPickingItFillsTheForm() throws Exception {
		main = AppRun.launchMain();
		ListView list = deviceList();
		AcAdd add = openAdd();
		add.findViewById(R.id.lan_scan_btn).performClick();
		ListView found = add.findViewById(R.id.lanScan_listView);
		// The search result arrives asynchronously, so the test waits for the list's adapter to
		// appear.
		assertTrue("the search lists the device", AppRun.await(() -> found.getAdapter() != null));
		android.view.View row = found.getAdapter().getView(0, null, found);
		assertEquals("SN0042", ((TextView) row.findViewById(R.id.sn_tv)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip_tv)).getText().toString());
		// Picking a found row opens a dialog; its item 0 copies the serial into the form, which is
		// then saved.
		found.performItemClick(row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("SN0042", ((EditText) add.findViewById(R.id.device_edit_sn)).getText().toString());
		save(add);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void qrCodeFromTheCameraFillsTheSerial() throws Exception {
		main = AppRun.launchMain();
		deviceList();
		AcAdd add = openAdd();
		add.findViewById(R.id.QRScan_Btn).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		// Set before AcCode is built, so the camera sees this text; AcCode then finishes by itself
		// once the looper runs.
		CameraStandIn.scene = "SN7788";
		AcCode code = Robolectric.buildActivity(AcCode.class, scan).setup().get();
		AppRun.idle();
		assertTrue(code.isFinishing());
		// The scan result is routed back to AcAdd by hand and fills the serial field.
		shadowOf(add).receiveResult(scan, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		assertEquals("SN7788", ((EditText) add.findViewById(R.id.device_edit_sn)).getText().toString());
	}

	@Test
	public void editAndDeleteFromTheList() throws Exception {
		SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
		db.addNewDevToDB(new DevInfo(0, 1, "Hall", "127.0.0.1", "admin", "1234", 1, 0, dvr.port(), 4));
		db.addNewDevToDB(new DevInfo(0, 0, "Gate", "SN0042", "admin", "1234", 1, 0, 0, 4));
		main = AppRun.launchMain();
		ListView list = deviceList();
		// "Gate" was added second but is row 0, so the list is not in insertion order.
		assertEquals("Gate", rowText(list, 0));
		// Row 1 ("Hall") is selected first, then its rename button opens AcAdd in edit mode with
		// the stored address and IP mode.
		list.performItemClick(null, 1, 0);
		android.view.View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.devicemanager_rename).performClick();
		AcAdd edit = Robolectric.buildActivity(AcAdd.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup()
				.get();
		assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.device_edit_sn)).getText().toString());
		assertEquals("IP", ((TextView) edit.findViewById(R.id.register_mode_text)).getText().toString());
		((EditText) edit.findViewById(R.id.device_edit_name)).setText("Hall 2");
		save(edit);
		// The index of "Gate" is kept in one place so 1 - gate names the other row.
		int gate = 0;
		assertEquals("the refreshed list keeps its order", "Gate", rowText(list, gate));
		assertEquals("Hall 2", rowText(list, 1 - gate));
		// Editing updated the row instead of adding one.
		assertEquals(2, rows().size());

		list.performItemClick(null, gate, 0);
		// Deleting also needs the row selected first and the confirm dialog's positive button.
		list.getAdapter().getView(gate, null, list).findViewById(R.id.devicemanager_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hall 2", rowText(list, 0));
		assertEquals(1, rows().size());
	}

	@Test
	public void onlineCheckAndPickerListChannelsOfOnlineDevicesOnly() throws Exception {
		// The socket is opened and closed to obtain a port number on which nothing listens yet.
		int laterPort;
		try (ServerSocket s = new ServerSocket(0)) {
			laterPort = s.getLocalPort();
		}
		SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
		// Both devices are stored with 0 channels; only a device found online gets its channel
		// count from it.
		db.addNewDevToDB(new DevInfo(0, 1, "Hall", "127.0.0.1", "admin", "1234", 1, 0, dvr.port(), 0));
		db.addNewDevToDB(new DevInfo(0, 1, "Yard", "localhost", "admin", "1234", 1, 0, laterPort, 0));
		main = AppRun.launchMain();
		List<GroupBean> groups = ServiceCheckDevOnline.m_devGrpArray;
		// "Yard" (localhost, nothing listening) is group 0 and stays offline with 0 channels,
		// while "Hall" is group 1 and comes online.
		assertTrue(AppRun.await(() -> groups.get(1).isOnline()));
		assertFalse(groups.get(0).isOnline());
		assertEquals(0, groups.get(0).getDevInfo().getChannelNum());

		main.fgPreview.getView().findViewById(R.id.title_right_image).performClick();
		AcSelectDevice picker = Robolectric.buildActivity(AcSelectDevice.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		assertEquals(0, tree.getExpandableListAdapter().getChildrenCount(0));
		// The picker lists channels only for the online group: 0 for group 0, 4 for group 1.
		assertEquals(4, tree.getExpandableListAdapter().getChildrenCount(1));

		tree.expandGroup(0);
		// Expanding an offline group shows the dev_not_online toast.
		assertTrue(AppRun.await(() -> picker.getString(R.string.dev_not_online).equals(ShadowToast.getTextOfLatestToast())));
		// Starting a 2-channel device on the reserved port and expanding the group again makes the
		// picker check again, and 2 channels appear.
		DvrStandIn yard = new DvrStandIn("admin", "1234", "SN0099", "Yard", 2, 0x21).start("127.0.0.1", laterPort, 0);
		tree.collapseGroup(0);
		tree.expandGroup(0);
		assertTrue("the re-check finds the started device",
				AppRun.await(() -> tree.getExpandableListAdapter().getChildrenCount(0) == 2));
		yard.stop();
	}

	@Test
	public void theOnlineServiceChecksAgainWhenStartedAfterAStop() throws Exception {
		AppRun.addDevice(dvr);
		ServiceController<ServiceCheckDevOnline> first = Robolectric.buildService(ServiceCheckDevOnline.class).create()
				.startCommand(0, 1);
		assertTrue(AppRun.await(() -> ServiceCheckDevOnline.m_devGrpArray.get(0).isOnline()));
		first.destroy();
		// After the first service is destroyed, the device is marked offline by hand, so only the
		// second service can set it online again.
		ServiceCheckDevOnline.m_devGrpArray.get(0).setOnline(false);
		ServiceController<ServiceCheckDevOnline> second = Robolectric.buildService(ServiceCheckDevOnline.class).create()
				.startCommand(0, 2);
		assertTrue("the new poller checks the device", AppRun.await(() -> ServiceCheckDevOnline.m_devGrpArray.get(0).isOnline()));
		second.destroy();
	}

	@Test
	public void theDeviceTreeDemoNumbersEachChannelOfAGroup() {
		ExpandActivity tree = Robolectric.buildActivity(ExpandActivity.class).setup().get();
		ExpandableListView list = tree.findViewById(R.id.expandableListView1);
		ChildBean second = (ChildBean) list.getExpandableListAdapter().getChild(0, 1);
		// Child 1 of group 0 has channel 1, so channels are numbered from 0 by position.
		assertEquals(1, second.getChannel());
	}
}
