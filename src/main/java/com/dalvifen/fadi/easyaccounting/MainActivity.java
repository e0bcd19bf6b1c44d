/*
 * Runs the app's main screen. At launch it prepares shared state, builds the tabbed home pages
 * that the current user's role permissions allow, shows the cash balance and a backup status
 * panel, and hosts the drawer menu, user switching and the PIN screen lock. onCreate wires the
 * views in ini and ActionBar, loads company settings, works out trial and licence state in
 * checkUc, builds the pager and starts backups in dailyBackup. Results come back through separate
 * paths: DbAsyncTask work returns in GetComplete, PIN prompts in onActivityResult, backup status
 * broadcasts in backupStatusReceiver, and server responses through EventBus in onEvent while the
 * activity is started. Much of the behaviour reads and writes static fields on PV and startup and
 * preferences through PM, and a change of user or database relaunches the app through RestartApp.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.android.gms.tasks.Task;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dalvifen.fadi.easyaccounting.Apatpters.TabFragmentAdapter;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.backup.BackupCheckerInvoker;
import com.dalvifen.fadi.easyaccounting.backup.BackupInterface;
import com.dalvifen.fadi.easyaccounting.backup.BackupManager;
import com.dalvifen.fadi.easyaccounting.backup.BackupsActivity;
import com.dalvifen.fadi.easyaccounting.backup.DailyGoogleDriveBackup;
import com.dalvifen.fadi.easyaccounting.backup.GoogleDriveBackupService;
import com.dalvifen.fadi.easyaccounting.backup.local.DailyLocalBackup;
import com.dalvifen.fadi.easyaccounting.backup.local.LocalBackupManager;
import com.dalvifen.fadi.easyaccounting.base_url_engine.BaseUrlResponse;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.cashs.DialogCashFix;
import com.dalvifen.fadi.easyaccounting.changedb.DbChangeListener;
import com.dalvifen.fadi.easyaccounting.changedb.DbDialog;
import com.dalvifen.fadi.easyaccounting.changedb.DbName;
import com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback;
import com.dalvifen.fadi.easyaccounting.mainfragments.AccountsFragment;
import com.dalvifen.fadi.easyaccounting.mainfragments.MainMenuFragment;
import com.dalvifen.fadi.easyaccounting.mainfragments.ReportsFragment;
import com.dalvifen.fadi.easyaccounting.mainfragments.SettingsFragment;
import com.dalvifen.fadi.easyaccounting.mainfragments.TaxMenuFragment;
import com.dalvifen.fadi.easyaccounting.notes.ui.all_note.AllNoteListActivity;
import com.dalvifen.fadi.easyaccounting.payment.SubscribePayment;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.SuggestActivity;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRoleController;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogChoseUser;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.DialogUserEdit;
import com.dalvifen.fadi.easyaccounting.usermangment.ui.UserSettingActivity;
import com.dalvifen.fadi.easyaccounting.utilities.ConfirmDialog;
import com.dalvifen.fadi.easyaccounting.utilities.DataResetManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskName;

import app.baseurl.BaseUrlCache;
import app.labels.LabelRepository;
import model.AccountBalance;
import model.Currency;
import pin.PinPrompt;
import company.CompanyNameSource;
import session.UserSaveListener;
import es.dmoral.toasty.Toasty;
import app.permissions.User;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Acts as the listener for its own clicks, for DbAsyncTask completions through GetComplete and for
 * PermissionHelper outcomes, so this one instance is passed as the callback target to those
 * helpers.
 */
public class MainActivity extends AppCompatActivity
		implements
		View.OnClickListener
		, UserCompleteCallback
		, Serializable
		, CompletionListener
		, PermissionHelper.PermissionCallback {

	private static final String TAG = "Google Drive Activity";
	final int LIMIT = 0;
	private final boolean isBackup = true;
	/**
	 * Together with extraOffset and bonusOffset this gives 10 + 20 + 10 = 40, the usage count that
	 * GetComplete must exceed before it offers the subscribe dialog.
	 */
	private final Integer baseOffset = 10;
	private final boolean isGainRepairDone = false;
	/**
	 * Permissions checked before the backups screen opens. labelGoogleDrive appends
	 * POST_NOTIFICATIONS on API 33 and above on each call, so the entry can repeat; on older
	 * versions the list stays empty.
	 */
	private final ArrayList<String> permissions = new ArrayList<>();
	private final Integer extraOffset = 20;
	private final Integer bonusOffset = baseOffset;
	private PermissionHelper permissionUtils;
	SharedPreferences prefs;
	/**
	 * User picked in DialogChoseUser; the SELECT_USER branch of onActivityResult checks the
	 * entered PIN against this user.
	 */
	User selectedUser;
	ProgressDialog mProgress;
	private LinearLayout splash;
	SharedPreferences.Editor editor;
	private ArrayList<Integer> dssa;
	TextView txtCurrentUser;
	LinearLayout mainL;
	ViewGroup actionBarLayout;
	DrawerLayout mDrawerLayout;
	NavigationView mNavigationView;
	LinearLayout L_kaid, L_cash;
	ImageView showdrawermenu;
	private ViewPager tab_viewpager;
	ImageView btnRefresh, btnCalc, btnShowNotes;
	View llProgressBar;
	TextView cahsMain, i_backup, currentdatabase, call_text, call_buy;
	RelativeLayout callus;
	ImageView userDialog;
	TextView txtNewUpdate, logout_btn2;
	Button btn_unlock;
	MenuItem suport;
	LinearLayout chosedatabase;
	ConstraintLayout lockScreen;
	String lastBackupMessage = "";
	TextView pbText2;
	TextView version;
	TextView txtBackupNote, txtBackupLastDate, txtLocalBackupNotEnabled;
	ProgressBar backupProgress;
	TextView btnTakeBackup;
	private CompanyInfo companyInfo;
	/**
	 * Last signed-in Google account, refreshed by labelGoogleDrive and checkGoogleDrive. Null
	 * means no Drive sign-in, and backup clicks then go through openBackupActivity instead of
	 * starting the Drive service.
	 */
	private GoogleSignInAccount account;
	private LocalBackupManager localBackupManager;
	ReviewManager manager;
	ReviewInfo reviewInfo;

	/**
	 * Set by the first back press at the root and cleared 2000 ms later by the handler in
	 * onBackPressed; a second press inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * Updates the backup panel from broadcasts on the backup_status action; dailyBackup registers
	 * it and onDestroy unregisters it. Each extra is optional: an absent backup_local_enabled
	 * leaves the local warning as it is, and an absent backup_latest shows the not-organized text.
	 */
	private final BroadcastReceiver backupStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean notTaken = intent.getBooleanExtra("backup_not_taken", false);
			String notEnabled = intent.getStringExtra("backup_local_enabled");
			String latest = intent.getStringExtra("backup_latest");
			if (notEnabled != null) {
				// Any value other than "true", including "false", shows the local-backup warning,
				// but only outside trial mode.
				if (!notEnabled.equals("true") && !PV.isTrial)
					txtLocalBackupNotEnabled.setVisibility(View.VISIBLE);
				else
					txtLocalBackupNotEnabled.setVisibility(View.GONE);
			}
			if (latest != null) {
				String formatted = String.format("%s %s", getString(R.string.backup_status_last), latest);
				txtBackupLastDate.setText(formatted);
				// A known last date hides the note first; the not-taken branch below can still
				// show it again in the same broadcast.
				txtBackupNote.setVisibility(View.GONE);
			} else {
				txtBackupLastDate.setText(getString(R.string.backup_status_not_organized));
			}

			// The note appears only while wasAlertShownToday is false, and markAlertShown is
			// called right after it is shown. When a Google account exists the note keeps the text
			// it already has.
			if (notTaken && !DailyGoogleDriveBackup.Companion.wasAlertShownToday(MainActivity.this)) {
				txtBackupNote.setVisibility(View.VISIBLE);
				if (account == null)
					txtBackupNote.setText(getString(R.string.backup_google));
				Log.e("GoogleDriveBackupWorker", "backupNotTaken");
				DailyGoogleDriveBackup.Companion.markAlertShown(MainActivity.this);
			}
			// Hides the spinner that a tap on the last-date label shows in onClick, as soon as any
			// status broadcast arrives.
			backupProgress.setVisibility(View.GONE);
			// Trial mode is checked last, so it hides the note even if the branch above has just
			// shown it.
			if (PV.isTrial){
				txtBackupNote.setVisibility(View.GONE);
			}

		}
	};
	/**
	 * Set when makeExitBackup reports a result; while it is true, onBackPressed finishes without
	 * offering the exit backup.
	 */
	boolean isBackupTaken = false;

	/**
	 * Builds the custom action bar view and the drawer header. It must run after ini, because the
	 * drawer listener and the support lines use showdrawermenu, callus and call_text found there,
	 * and it expects getSupportActionBar() to be non-null. onCreate hides the bar afterwards, but
	 * actionBarLayout is still used as the toolbar of the drawer toggle.
	 */
	private void ActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_main, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationView = (NavigationView) findViewById(R.id.shitstuff);
		View headerLayout = mNavigationView.getHeaderView(0);
		initNavigationDrawer();
		// Hides the floating menu button while the drawer is open and shows it again when the
		// drawer closes.
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				showdrawermenu.setVisibility(View.GONE);
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				showdrawermenu.setVisibility(View.VISIBLE);

			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
			}
		});

		TextView txtVersion = (TextView) headerLayout.findViewById(R.id.txtVersion);
		TextView currentdatabase_d = (TextView) headerLayout.findViewById(R.id.currentdatabase_d);
		TextView txt_info0 = (TextView) headerLayout.findViewById(R.id.txt_info0);
		TextView b = (TextView) headerLayout.findViewById(R.id.b);
		String id = PM.getString(PM.names.id, this);

		// For a stored id "7" the label reads "1.166" followed by the version_id text and "7";
		// with no stored id only "1.166" is shown.
		if (!id.equals("")) {
			id = getString(R.string.version_id) + id;

		}
		txtVersion.setText("1.166" +
				id);

		// The default database file, "data" plus PV.dbExtension, is labelled with the db5 string;
		// any other file is shown by its name without the extension.
		if (startup.dataFolderName.equals("data" + PV.dbExtension)) {
			currentdatabase_d.setText(getString(R.string.db5));
		} else {
			currentdatabase_d.setText(startup.dataFolderName.replace(PV.dbExtension, ""));
		}
		if (PV.currentUser != null) {
			txt_info0.setText(getString(R.string.selected_user)+" : "+ CompanyNameSource.getName());

		}
		suport = mNavigationView.getMenu().findItem(R.id.support);
		// sgsdgetw sets the visibility of the support menu item, the call-us panel and its text
		// together.
		suport.setVisible(sgsdgetw(this)
		);
		callus.setVisibility(sgsdgetw(this) ? View.VISIBLE : View.GONE);
		call_text.setVisibility(sgsdgetw(this) ? View.VISIBLE : View.GONE);
		longPressToResetSharedPreferencesListener(txtVersion);

	}

	/**
	 * Lists the database names found directly in startup.externalRoot. Each file whose name
	 * contains PV.dbExtension, except one named exactly the extension, adds its name with every
	 * occurrence of the extension removed. An unreadable or absent folder gives an empty list, and
	 * an exception returns the names collected up to that point.
	 */
	public ArrayList<String> GetFilesList() {
		ArrayList<String> fL = new ArrayList<>();
		try {

			String path = startup.externalRoot;
			File[] files = new File(path).listFiles();
			if (files == null)
				return fL;
			for (File file : files) {
				if (file != null) {
					if (file.getName().contains(PV.dbExtension)) {
						if (!file.getName().equals(PV.dbExtension))
							fL.add(file.getName().replace(PV.dbExtension, ""));

					}
				}
			}
		} catch (Exception e) {

		}
		return fL;
	}

	/**
	 * Joins the character codes of pass with dashes, so "ab" becomes "97-98". pass must hold at
	 * least one character: with none, substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String GetA(String pass) {
		StringBuilder passCode = new StringBuilder();
		for (int i = 0; i < pass.length(); i++) {
			int code = pass.charAt(i);
			passCode.append(code).append("-");
		}
		passCode = new StringBuilder(passCode.substring(0, passCode.length() - 1));
		return passCode.toString();
	}

	/**
	 * Registers this activity as the click listener for the main views, so ini must have run
	 * first. It also preloads list_unit data and copies PV.getOrDefaultUsage() into PV.zeroCount;
	 * when that returns null, zeroCount stays unchanged.
	 */
	private void OnClickALL() {
		i_backup.setOnClickListener(this);
		txtNewUpdate.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnCalc.setOnClickListener(this);
		L_kaid.setOnClickListener(this);
		list_unit.preloadData(this);
		L_cash.setOnClickListener(this);
		cahsMain.setOnClickListener(this);
		showdrawermenu.setOnClickListener(this);
		userDialog.setOnClickListener(this);
		btnShowNotes.setOnClickListener(this);
		chosedatabase.setOnClickListener(this);
		Integer integer = PV.getOrDefaultUsage();
		if (integer == null)
			return;

		PV.zeroCount = integer;

	}

	/**
	 * Opens the system chooser to share the text of R.string.head as plain text.
	 */
	private void ShareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.head));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app)));
	}

	/**
	 * Asks before running dailyBackup; the negative button only dismisses the dialog.
	 */
	private void askToBackup() {
		AlertDialog.Builder bl = new AlertDialog.Builder(this);
		bl.setMessage(R.string.ask_to_backup_desc);


		bl.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dailyBackup();

			}
		});

		bl.setNegativeButton(R.string.undone, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bl.show();



	}

	private void askToBuy() {
		startActivity(new Intent(this, SubscribePayment.class));


	}

	/**
	 * Offers the BackupDialog only when the Google Drive remember flag is off, no Google account
	 * is signed in and the app is not in trial mode; the dialog's data callbacks do nothing here.
	 * Errors are only logged.
	 */
	private void checkGoogleDrive() {
		try {

			boolean isRemember = PM.getBooleanWithDefault(PM.names.googleDriveRemember, this, false);
			account = GoogleSignIn.getLastSignedInAccount(this);

			if (!isRemember && account == null && !PV.isTrial) {


				BackupDialog dialog = BackupDialog.newInstance(new IFDataChange() {
					@Override
					public void GetValueObject(Object obj, String key) {

					}

					@Override
					public void GetValueObject(List<Object> list) {

					}
				});
				dialog.show(getSupportFragmentManager(), null);


			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void closeDrawable() {
		mDrawerLayout.closeDrawers();

	}

	/**
	 * Shows the current database label only when GetFilesList finds at least one database file;
	 * otherwise the label is made INVISIBLE, so it keeps its space.
	 * companysettings.setupStoragePaths runs in both cases.
	 */
	private void currentdatabaseset() {
		if (GetFilesList().size() > 0) {
			currentdatabase.setVisibility(View.VISIBLE);
			if (startup.dataFolderName.equals("data" + PV.dbExtension)) {

				currentdatabase.setText(getString(R.string.db5));
			} else {
				currentdatabase.setText(startup.dataFolderName.replace(PV.dbExtension, ""));
			}
		} else {
			currentdatabase.setVisibility(View.INVISIBLE);
		}

		companysettings.setupStoragePaths(this);
	}

	/**
	 * Starts the launch-time backups. The receiver is registered before the checks, so any status
	 * broadcast sent during them can reach the panel. The BackupManager local path runs only below
	 * API 29 (Q). The Drive service starts only if wasBackupDoneForSlot is false, an immediate
	 * local backup runs only if isBackedUpToday is false, and the periodic local schedule is
	 * requested on each call. An exception stops the remaining steps and is only logged.
	 */
	private void dailyBackup() {
		try {
			// تسجيل الـ receiver
			LocalBroadcastManager.getInstance(this).registerReceiver(
					backupStatusReceiver,
					new IntentFilter("com.dalvifen.fadi.easyaccounting.backup_status")
			);

// تنفيذ المسارات والفحوصات
			BackupCheckerInvoker invoker = BackupCheckerInvoker.INSTANCE;
			invoker.checkBackupDrive(this);
			invoker.checkBackupLocal(this);

			String appFolder = startup.appFolder;

			BackupManager backupManager = new BackupManager(this);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
				backupManager.backupLocallyIfDue();
			}

			if (!DailyGoogleDriveBackup.Companion.wasBackupDoneForSlot(this)) {
				startGoogleDriveBackupService();
			}

			if (!DailyLocalBackup.Companion.isBackedUpToday(this)) {
				startLocalBackupWorkerImmediate();
			}

			startLocalScheduledBackup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Increments the stored countTaxShows on each launch and then applies the print size. A stored
	 * 100000 becomes 100001; the next launch reads 100001, resets it to 0 and stores 1.
	 */
	private void firstSetupPref() {
		int countTaxShows = 0;


		countTaxShows = PM.getIntWithDefault(PM.names.countTaxShows, Integer.valueOf(0), this);

		if (countTaxShows > 100000) {
			countTaxShows = 0;
		}

		PM.putInt(PM.names.countTaxShows, ++countTaxShows, this);
		PV.applyPrintSize(this);
	}

	/**
	 * Opens the cash correction dialog with the balance currently shown, parsed by
	 * PV.parseDoubleSafe. On success, getOnSuccessInterface reloads the balance through getCash.
	 */
	private void fixCash() {
		DialogCashFix.Companion.create(PV.parseDoubleSafe(cahsMain.getText().toString()), getOnSuccessInterface()).show(getSupportFragmentManager(), null);
	}

	/**
	 * Shows the calculator dialog; its result callback is empty, so the computed value is not
	 * used.
	 */
	private void getCalc() {
		DialogCalculator.Companion.newInstance(true, false, integer -> {
		}).show(getSupportFragmentManager(), null);
	}

	/**
	 * Runs the cash report query in the background; the AccountBalance it returns is displayed in
	 * GetComplete under the GetCash method.
	 */
	private void getCash() {

		new DbAsyncTask(this, SD.Reports.GetCashALl, PV.METHODS.GetCash).execute("", PV.defaultCode, "");

	}

	/**
	 * Only when PV.currentUser is still null, it takes the active user, or the admin if there is
	 * none, and loads that user's roles into RolePermissions. The label shows the
	 * CompanyNameSource name whenever a user is set; with no users at all it stays unchanged.
	 */
	private void getCurrentUser() {
		if (PV.currentUser == null) {
			User u = new UserRepository(this).getActiveUser();

			if (u == null)
				u = new UserRepository(this).getAdminUser();

			if (u != null) {
				PV.currentUser = u;
				RolePermissions.setPermissions(new UserRoleController(this).loadUserRoles(u.getId()));
			}

		}
		if (PV.currentUser != null) {
			txtCurrentUser.setText(getString(R.string.selected_user)+" : "+ CompanyNameSource.getName());

		}
	}

	/**
	 * The returned callback refreshes the cash balance; fixCash and the accounts tab both receive
	 * it.
	 */
	private RefreshCallback getOnSuccessInterface() {
		return new RefreshCallback() {
			@Override
			public void onComplete() {
				getCash();
			}
		};
	}

	/**
	 * Opens the four-digit PIN prompt in SELECT_USER mode with fingerprint allowed; showPin calls
	 * it after storing selectedUser.
	 */
	private void getPinCode() {
		new PinPrompt.Builder(this)
				.setFormName("PIN_FORM")
				.setFingerprintEnabled(true)
				.setPinLength(4)
				.setMode(PinPrompt.SELECT_USER)
				.setTitle(getString(R.string.enter_pin))
				.setSubtitle("عنوان")
				.show();

	}

	/**
	 * Starts loading static data in the background; GetComplete shows the main layout and loads
	 * cash once the task reports "Done". While the task runs, PV.userPassword is set from
	 * BillFilterDialog.fromCodePoints applied to R.string.defaultpass, and any failure there is
	 * only logged.
	 */
	private void getStaticData() {
		DbAsyncTask db = (DbAsyncTask) new DbAsyncTask(this, null, PV.METHODS.GetStaticData).execute();
		try {
			PV.userPassword = String.format(BillFilterDialog.fromCodePoints(getString(R.string.defaultpass)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the backup label. It is black and one line when a Google account is signed in and no
	 * listed permission is lacking, or in trial mode; otherwise it is red with a second line
	 * added.
	 */
	private void labelGoogleDrive() {
		try {
			account = GoogleSignIn.getLastSignedInAccount(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

				// Added again on each call, so repeated onStart runs append further copies; below
				// API 33 nothing is added.
				permissions.add(Manifest.permission.POST_NOTIFICATIONS);
			}
			final boolean perm = permissionUtils.hasMissingPermissions(permissions);


			if ((account != null && !perm) || PV.isTrial) {
				i_backup.setText(getString(R.string.backup_google_label1));

				i_backup.setTextColor(Color.BLACK);
			} else {
				i_backup.setText(String.format(
						"%s\n%s"
						, getString(R.string.backup_google_label1), getString(R.string.backup_google_label2)));
				i_backup.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A long press on the version text, once confirmed, clears all app data through
	 * DataResetManager and relaunches the app. Returning true consumes the long press, so no
	 * normal click follows it. The inner return null gives the Kotlin callback its Unit result.
	 */
	private void longPressToResetSharedPreferencesListener(TextView txtVersion) {

		txtVersion.setOnLongClickListener(v -> {
			Log.d("QR", "onLongClick: ");

			ConfirmDialog.show(this,
					getString(R.string.reset_all_shared_preferences), () -> {

						DataResetManager dm = new DataResetManager(this);
						dm.clearAllData(() -> {
							RestartApp();
							return null;
						});


					});

			return true;
		});

	}

	/**
	 * Runs a backup with a progress dialog before leaving. doubleBackToExitPressedOnce is cleared
	 * first, so a back press during the backup starts the double-press count again. onFinish hides
	 * the dialog and finishes the activity.
	 */
	private void makeExitBackup() {

		mProgress.setMessage(getString(R.string.backup));
		doubleBackToExitPressedOnce = false;
		mProgress.show();
		BackupManager backupManager = new BackupManager(this);
		backupManager.startBackup(false, true, true, new BackupInterface() {
			@Override
			public void onStart() {
				mProgress.show();
			}

			@Override
			public void onDatabaseStart(String databaseName) {

			}

			@Override
			public void onFinish() {
				mProgress.hide();
				finish();
			}

			@Override
			public void onResult(String key, boolean isSuccess, String details) {

				// Every result, successful or not, marks the backup as taken and shows the success
				// toast. Only a successful result stores a bracketed time and date under the
				// returned key; a failed one also shows the error alert.
				doubleBackToExitPressedOnce = true;
				isBackupTaken = true;

				Toasty.success(MainActivity.this, R.string.backup_taken, Toast.LENGTH_SHORT).show();

				if (isSuccess)
					PM.putStringByKey(key, "[" + PV.currentTime() + "] " + PV.todayDate(), MainActivity.this);
				else
					PV.showAlertDialog(getString(R.string.error), 866, MainActivity.this);
			}
		});

	}

	/**
	 * Shows the lock overlay and an UNLOCK PIN prompt; without a current user nothing happens.
	 * Admins also get the reset and bypass options. Only onActivityResult hides the overlay again.
	 */
	private void makeScreenLocked() {
		if (PV.currentUser != null) {
			lockScreen.setVisibility(View.VISIBLE);


			PinPrompt.Builder b = new PinPrompt.Builder(this)
					.setFormName("PIN_FORM")
					.setFingerprintEnabled(true)
					.setPinLength(4)
					.setMode(PinPrompt.UNLOCK)
					.setTitle(getString(R.string.lock_screen_title))
					.setSubtitle("عنوان");
			if (PV.currentUser.getType() == UserType.Admin) {
				b.setAllowReset(true)
						.setAllowBypass(true);
			}

			b.show();
		}
	}

	/**
	 * Opens the backups screen when hasMissingPermissions reports nothing lacking. Otherwise it
	 * shows an explanation, opens the system app-details page and requests the permissions with
	 * request code 1; PermissionGranted then calls this method again.
	 */
	private void openBackupActivity() {

		if (!permissionUtils.hasMissingPermissions(permissions))
			startActivity(new Intent(this, BackupsActivity.class));
		else {
			PV.showAlertDialog(getString(R.string.nc_desc), 866, this);
			openPermissionSettings();
			permissionUtils.requestPermissions(permissions, getString(R.string.need_desc), 1);

		}
	}

	private void openNotes() {

		startActivity(new Intent(this, AllNoteListActivity.class));
	}

	private void openPermissionSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);

	}

	/**
	 * Counts launches and may start the in-app rating flow; trial mode skips both the counting and
	 * the offer.
	 */
	private void rate() {

		if (PV.isTrial)
			return;
		int openCount = PM.getIntWithDefault(PM.names.openCount, Integer.valueOf(1), this);


		final String key = PM.names.IS_RATED + String.valueOf(166);
		// The review flow is offered when openCount is 45, 90, 135 and so on, and IS_RATED
		// is still false. The openCount != 0 test skips the count that follows a wrap.
		if (openCount % 45 == 0 && openCount != 0 && !PM.getBooleanWithDefault(PM.names.IS_RATED, this, false)) {

			rateAPI();
		}

		// From a stored 100000 the count becomes 100001, goes over the cap, and 0 is saved
		// instead.
		openCount++;
		if (openCount > 100000) {
			openCount = 0;

		}
		PM.putInt(PM.names.openCount, openCount, this);


	}

	/**
	 * Requests the Play rating flow. IS_RATED is saved as true as soon as the request succeeds,
	 * before the flow launches, so rate() stops offering it. If the request fails, showRateDialog
	 * opens the store listing instead.
	 */
	private void rateAPI() {
		manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> r2tsk = manager.requestReviewFlow();
		r2tsk.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {

				PM.putBoolean(PM.names.IS_RATED, true, this);
				this.reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					Void o = task2.getResult();

				});


			} else {
				Log.e("ddd", "ddd");
				showRateDialog(MainActivity.this);
			}
		});
	}

	/**
	 * Passed to SettingsFragment, so a settings change applies the show-cash preference again; it
	 * reads only that preference.
	 */
	private void refreshSetting() {
		boolean isShowCash = PM.getBooleanWithDefault(PM.names.isShowCashInMain, this, true);
		L_cash.setVisibility(isShowCash ? View.VISIBLE : View.GONE);

	}

	/**
	 * Compares result with the admin's restore code. A match opens the admin edit dialog to set a
	 * new password; a mismatch shows an error and increments the stored ResetTryCount. Without an
	 * admin user nothing happens.
	 */
	private void resetAdminPass(String result) {
		UserRepository ur = new UserRepository(this);
		User admin = ur.getAdminUser();
		if (admin != null) {


			if (admin.getRestoreCode().equals(result)) {


				DialogUserEdit.Companion.newInstance(admin, DialogUserEdit.OperationType.UPDATE, new UserSaveListener() {
					@Override
					public void onUserSaved(@Nullable User user) {

						Toasty.success(MainActivity.this, R.string.pass_reseted_message, Toast.LENGTH_LONG).show();

					}
				}


				).show(getSupportFragmentManager(), null);
			}


			else{
				Toasty.error(this, R.string.invalid_code, Toast.LENGTH_LONG).show();

				int resetTryCount=PM.getIntWithDefault(PM.names.ResetTryCount,0,this);
				resetTryCount++;
				PM.putInt(PM.names.ResetTryCount,resetTryCount,this);

			}
		}
	}

	/**
	 * Fills the pager with tabs in the order given by SD.mainScreenOrder and by the current role
	 * permissions. onCreate calls it after the user and roles are loaded, and onStart calls it
	 * again with a new adapter when PV.isChecked is set.
	 */
	private void setupViewPager(ViewPager viewPager) {
		TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());


		// The pager is turned 180 degrees around Y and each page is turned 180 degrees again, so
		// page content shows unmirrored while the pages are laid out in the opposite horizontal
		// direction.
		viewPager.setRotationY(180);
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(@NonNull View page, float position) {
				page.setRotationY(180);
			}

		});


		// Order 1 starts with the main menu, 2 with accounts and 3 with reports, each
		// permission-gated except the main menu, which is added in all three orders. Any other
		// value adds none of these three tabs.
		int order = SD.mainScreenOrder;

		if (order == 1) {
			adapter.addFragment(new MainMenuFragment(), getString(R.string.common_instruments));

			if (RolePermissions.isAllowed(RoleNames.AllAccountsOper)) {
				adapter.addFragment(new AccountsFragment(getOnSuccessInterface()), getString(R.string.accounts));

			}

			if (RolePermissions.isAllowed(RoleNames.ShowMatReports))
				adapter.addFragment(new ReportsFragment(), getString(R.string.reports));


		} else if (order == 2) {
			if (RolePermissions.isAllowed(RoleNames.AllAccountsOper)) {
				adapter.addFragment(new AccountsFragment(getOnSuccessInterface()), getString(R.string.accounts));
			}
			adapter.addFragment(new MainMenuFragment(), getString(R.string.common_instruments));
			if (RolePermissions.isAllowed(RoleNames.ShowMatReports))
				adapter.addFragment(new ReportsFragment(), getString(R.string.reports));

		} else if (order == 3) {
			if (RolePermissions.isAllowed(RoleNames.ShowMatReports))
				adapter.addFragment(new ReportsFragment(), getString(R.string.reports));
			if (RolePermissions.isAllowed(RoleNames.AllAccountsOper)) {
				adapter.addFragment(new AccountsFragment(getOnSuccessInterface()), getString(R.string.accounts));
			}
			adapter.addFragment(new MainMenuFragment(), getString(R.string.common_instruments));

		}

		// Reads usertype with a default of 1, whereas sgsdgetw and checkUc default to 0, so an
		// absent key counts differently here. The tax tab needs a tax bill type, the
		// ChangeTaxSettings permission, a usertype other than 2 and full access.
		int usertype = PM.getIntWithDefault(PM.names.usertype, Integer.valueOf(1), this);


		if (PV.isTaxBellType(this) && RolePermissions.isAllowed(RoleNames.ChangeTaxSettings)) {

			if (usertype != 2 && PV.isFullAccess())
				adapter.addFragment(new TaxMenuFragment(), getString(R.string.taxreports));
		}
		if (RolePermissions.isAllowed(RoleNames.ChangeAppSettings))
			adapter.addFragment(new SettingsFragment(this::refreshSetting), getString(R.string.setting));


		viewPager.setAdapter(adapter);
	}

	/**
	 * Returns true when the stored PM.names.ak string is empty or the stored usertype is 0, with
	 * an absent usertype counting as 0. When this is true, checkUc sets trial mode.
	 */
	public static boolean sgsdgetw(Context context) {
		if (PM.getString(PM.names.ak, context).isEmpty() || PM.getIntWithDefault(PM.names.usertype, Integer.valueOf(0), context).intValue() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Lists the databases in DbDialog. Choosing one shows a toast, switches the database in
	 * SetCurrentDataBase and relaunches through RestartApp.
	 */
	private void showDbList() {
		DbDialog dbDialog = DbDialog.Companion.newInstance(false, new DbChangeListener() {
			@Override
			public void onDbChange(DbName dbName) {
				Toasty.normal(MainActivity.this, R.string.currentdbchanged, Toast.LENGTH_SHORT).show();
				SetCurrentDataBase(dbName.getName());
				RestartApp();

			}
		});


		dbDialog.show(getSupportFragmentManager(), null);

	}

	/**
	 * Lets the user pick an account. An admin whose stored password is "0" is sent to the edit
	 * dialog to set one; any other user goes to the PIN prompt, and the SELECT_USER branch of
	 * onActivityResult compares the entered PIN with selectedUser.
	 */
	private void showPin() {
		DialogChoseUser dcu=DialogChoseUser.Companion.newInstance(new UserSaveListener() {
			@Override
			public void onUserSaved(@NonNull User user) {
				selectedUser = user;
			if (selectedUser.getType() == UserType.Admin  && selectedUser.getPassword().equals("0")) {
					Toasty.success(MainActivity.this, R.string.admin_new, Toast.LENGTH_LONG).show();
					DialogUserEdit.Companion.newInstance(selectedUser, DialogUserEdit.OperationType.UPDATE, new UserSaveListener() {
						@Override
						public void onUserSaved(@Nullable User user) {

						}
					}).show(getSupportFragmentManager(), null);
				}else {
					getPinCode();
				}

			}
		});
		dcu.show(getSupportFragmentManager(),null);

	}

	/**
	 * Opens the app's store listing, using the market scheme when the package lookup succeeds and
	 * the web store page when it throws NameNotFoundException. A null context does nothing.
	 */
	public static void showRateDialog(Context context) {
		if (context == null)
			return;
		String url = "";
		try {
			context.getPackageManager()
					.getPackageInfo("com.dalvifen.fadi.easyaccounting", 0);
			url = "market://details?id=";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			url = "https://play.google.com/store/apps/details?id=";
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(url + context.getPackageName())));

	}

	/**
	 * Shows the update notice only while PV.zeroIndex is above 166; it runs on each onStart and on
	 * each EventBus response.
	 */
	private void showUpdateTxt() {

		if (PV.zeroIndex > 166
		) {
			txtNewUpdate.setVisibility(View.VISIBLE);
		} else {
			txtNewUpdate.setVisibility(View.GONE);
		}
	}

	private void startGoogleDriveBackupService() {
		Intent serviceIntent = new Intent(this, GoogleDriveBackupService.class);
		startService(serviceIntent);

	}

	/**
	 * Queues an immediate local backup, and does nothing when the backup folder is not accessible.
	 */
	private void startLocalBackupWorkerImmediate() {
		final LocalBackupManager localBackupManager = new LocalBackupManager(this);
		if (!localBackupManager.isBackupFolderAccessible()) return;
		new DailyLocalBackup(this).enqueueImmediateBackup();
	}


	/**
	 * Requests the periodic local backup schedule behind the same folder-access check.
	 */
	private void startLocalScheduledBackup() {

		final LocalBackupManager localBackupManager = new LocalBackupManager(this);
		if (!localBackupManager.isBackupFolderAccessible()) return;
		new DailyLocalBackup(this).schedulePeriodicBackup();
	}

	/**
	 * Receives background task results. For GetStaticData, it shows the main layout and loads cash
	 * only when the result's string form is "Done". For GetCash, it displays the formatted
	 * balance, keeps the old text on a null result, and may then offer the subscribe dialog.
	 */
	@Override
	public void GetComplete(Object returnOBJ, final PV.METHODS method) {
		if (method == PV.METHODS.GetStaticData) {
			if (String.valueOf(returnOBJ).equals("Done")) {
				mainL.setVisibility(View.VISIBLE);
				getCash();
			}

		} else if (method == PV.METHODS.GetCash) {

			AccountBalance ab = (AccountBalance) returnOBJ;
			if (ab != null) {
				String txt = PV.formatAmount(ab.balance);
				cahsMain.setText(txt);
			}


			// The dialog needs the showend flag, sgsdgetw true and a usage count above 40: a usage
			// of 40 shows nothing, a usage of 41 shows the dialog.
			if (PM.getBoolean(PM.names.showend, this) && sgsdgetw(this) && PV.getOrDefaultUsage() > baseOffset + extraOffset + bonusOffset) {

				SubscribeDialog dialog = SubscribeDialog.newInstance();
				dialog.show(getSupportFragmentManager(), null);
			}

		}


	}

	/**
	 * Called for a permanently refused permission; only an explanation is shown.
	 */
	@Override
	public void NeverAskAgain(int requestCode) {
		PV.showAlertDialog(getString(R.string.nc_desc), 865, this);

	}

	@Override
	public void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

	}

	@Override
	public void PermissionDenied(int requestCode) {
		PV.showAlertDialog(getString(R.string.need_desc), 865, this);
	}

	/**
	 * Opens the backups screen again once the permissions requested by openBackupActivity are
	 * granted.
	 */
	@Override
	public void PermissionGranted(int requestCode) {
		openBackupActivity();
	}

	/**
	 * Sets PV.isLicensed and PV.isDebugMode, so the next onStart of this activity loads cash and
	 * reloads static data once. It then starts companysettings as a fresh task that replaces the
	 * current one.
	 */
	public void RestartApp() {
		PV.isLicensed = true;
		PV.isDebugMode = true;

		Log.e("unitsd", "a4");
		Intent inten = new Intent(getApplicationContext(), companysettings.class);
		// CLEAR_TASK takes effect only together with NEW_TASK, which is why both flags are added.
		inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(inten);

	}

	/**
	 * Switches the current database by name. It updates startup.dataFolderName and dataPath,
	 * records the path and second field in PV.backupFileLines, saves the name under currentDb and
	 * writes the name file.
	 */
	public void SetCurrentDataBase(String name) {
		startup.dataFolderName = name + PV.dbExtension;

		// PV.backupFileLines must already hold at least one entry, or set(0, ...) throws
		// IndexOutOfBoundsException.
		PV.backupFileLines.set(0, PV.getDatabasePath());
		String pass = EntryFormFragment.getSecondField();
		// The second entry is appended when only the path exists and replaced when two entries
		// exist; with three or more the list is left as it was.
		if (PV.backupFileLines.size() == 1)
			PV.backupFileLines.add(pass);
		else if (PV.backupFileLines.size() == 2)
			PV.backupFileLines.set(1, pass);

		PM.putString(PM.names.currentDb, name, this);
		PV.writeNameFile();


		startup.dataPath = startup.externalRoot + File.separator + startup.dataFolderName;

	}

	public void ShowProgress(Context context) {
		try {

			mProgress.setMessage(getString(R.string.loading));
			mProgress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to back up before leaving. Yes starts the Drive service and an immediate local
	 * backup, then finishes at once without waiting for them; No just finishes.
	 */
	public void backupOnExit() {


		AlertDialog.Builder bl = new AlertDialog.Builder(this);
		bl.setMessage(R.string.ask_to_backup_exit);


		bl.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				startGoogleDriveBackupService();
				startLocalBackupWorkerImmediate();
				finish();
			}
		});

		bl.setNegativeButton(R.string.undone, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		bl.show();





	}

	/**
	 * Locks the screen at startup only when a current user exists, the company lockCode is "1" and
	 * that user's password is not "0". It relies on companyInfo, which onCreate loads earlier.
	 */
	public void checkCodeRequest() {


		if (PV.currentUser != null) {


			if (companyInfo != null) {
				if (companyInfo.lockCode != null)
					if (companyInfo.lockCode.equals("1")) {
						if (!PV.currentUser.getPassword().equals("0"))
							makeScreenLocked();
					}
			}
		}
	}

	/**
	 * Sets PV.isKsa. When the iscountry flag is stored, the flag is true only for the country
	 * "KSA" (the default is "ALL"); without that flag isKsa stays true and the bill type is saved
	 * as "normal".
	 */
	public void checkKSA() {
		PV.isKsa = true;
		boolean isc = PM.getBooleanWithDefault(PM.names.iscountry, this, false);
		String country = PM.getStringWithDefault(PM.names.country, this, "ALL");
		if (isc) {
			PV.isKsa = country.equals("KSA");
		} else {
			PM.putString(PM.names.BellType, "normal", this);
		}
	}

	/**
	 * Decides trial state and applies its limits. PV.isTrial ends up true when sgsdgetw returns
	 * true or usertype is 0, and false only when both fail; the result is also saved under isUT.
	 */
	public void checkUc() {
		int trialUc = PM.getIntWithDefault(PM.names.trailuc, PV.trialLimit, this);
		int usertype = PM.getIntWithDefault(PM.names.usertype, Integer.valueOf(0), this);

		int isa = PM.getIntWithDefault(PM.names.isa, Integer.valueOf(1), this);
		boolean isva = sgsdgetw(this);
		// Example: usertype 2 with sgsdgetw false gives isTrial false, so the two limit tests
		// below cannot fire, and only an isa of 0 or 2 leads to a restart.
		PV.isTrial = true;
		if (!(isva || usertype == 0)) {
			PV.isTrial = false;

		}
		PV.isPromptShown = PV.isTrial && PV.usageCount >= PV.promptLimit;
		PM.putBoolean(PM.names.isUT, PV.isTrial, this);


		int v = PM.getIntWithDefault(PM.names.STOP_EDIT_UT_COUNT, Integer.valueOf(0), this);
		Log.e("counterToEndStopUT", String.valueOf(v));

		// An isa of 0 or 2 calls restartAfterCompanyChange with 6 whatever the trial state.
		// Otherwise only trial users are checked, against the usage limit and against the stored
		// STOP_EDIT_UT_COUNT.
		if (isa == 2 || isa == 0) {
			AccountDetailActivity.restartAfterCompanyChange(this, 6);


		} else {
			if (PV.usageCount >= trialUc && (isva || usertype == 0)) {

				AccountDetailActivity.restartAfterCompanyChange(this, 6);


			} else if (v > PV.maxTrialDays && (isva || usertype == 0)) {
				// Before the restart call, a usage count below PV.trialLimit is raised to it.
				if (PV.usageCount < PV.trialLimit)
					PV.usageCount = PV.trialLimit;
				AccountDetailActivity.restartAfterCompanyChange(this, 6);


			}

		}

		// processupu still runs after the limit checks, even when one of them has called
		// restartAfterCompanyChange.
		processupu();


		// When PV.isUnderLimit(promptLimit) is false, the call text and panel switch to the
		// important message. When it is false for warningLimit, they switch to the stronger
		// message and STOP_EDIT_UT_COUNT grows by one; later launches compare that count with
		// PV.maxTrialDays.
		if (!PV.isUnderLimit(PV.promptLimit)) {
			call_text.setText(R.string.call_us_important);
			call_text.setBackgroundResource(R.color.button_bg);
			callus.setBackgroundResource(R.color.button_bg);

		}

		if (!PV.isUnderLimit(PV.warningLimit)) {
			call_text.setText(R.string.call_us_huge);
			call_text.setBackgroundResource(R.color.button_bg);
			callus.setBackgroundResource(R.color.button_bg);
			processStopToEdit();
		}


		// Trial mode removes the rate item from the drawer.
		if (PV.isTrial) {
			mNavigationView.getMenu().findItem(R.id.mnu_rate_api).setVisible(false);
		}


	}

	/**
	 * Hides the cash panel when the user lacks the ShowCash permission or the show-cash preference
	 * is off; it does not make the panel visible.
	 */
	public void getPerm() {
		boolean isShowCash = PM.getBooleanWithDefault(PM.names.isShowCashInMain, this, true);


		if (!RolePermissions.isAllowed(RoleNames.ShowCash) || !isShowCash) {
			L_cash.setVisibility(View.GONE);

		}
	}

	/**
	 * Adds PV.bufferSize to a resource id; onClick compares view ids against these offset values.
	 */
	public Integer getViewId(Integer base) {

		return base + PV.bufferSize;
	}

	/**
	 * Looks up the views and registers click listeners for the lock, call and backup controls. The
	 * notes button stays hidden and the splash visible until the delayed runnable in onCreate
	 * runs. getCurrentUser comes last because it writes to txtCurrentUser, found above.
	 */
	public void ini() {
		callus = (RelativeLayout) findViewById(R.id.callus);
		L_cash = (LinearLayout) findViewById(R.id.L_cash);
		mainL = (LinearLayout) findViewById(R.id.mainL);
		splash = (LinearLayout) findViewById(R.id.splash);
		i_backup = (TextView) findViewById(R.id.i_backup);
		txtNewUpdate = (TextView) findViewById(R.id.txtNewUpdate);
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnCalc = (ImageView) findViewById(R.id.btnCalc);
		txtCurrentUser = (TextView) findViewById(R.id.txtCurrentUser);
		txtBackupNote = (TextView) findViewById(R.id.txtBackupNote);
		txtBackupLastDate = findViewById(R.id.txt_backup_last_date);
		txtLocalBackupNotEnabled = findViewById(R.id.txtBackupLocalNotEnabled);
		btnTakeBackup = findViewById(R.id.btnTakeBackup);
		backupProgress = findViewById(R.id.backupProgress);
		L_kaid = (LinearLayout) findViewById(R.id.L_kaid);
		lockScreen = (ConstraintLayout) findViewById(R.id.lockScreen);
		btn_unlock = (Button) findViewById(R.id.btn_unlock);
		btn_unlock.setOnClickListener(this);
		logout_btn2 = (TextView) findViewById(R.id.logout_btn2);
		logout_btn2.setOnClickListener(this);
		call_text = (TextView) findViewById(R.id.call_now);
		call_buy = (TextView) findViewById(R.id.call_buy);
		call_text.setOnClickListener(this);
		call_buy.setOnClickListener(this);
		call_buy.setSelected(true);
		txtBackupNote.setOnClickListener(this);
		txtBackupLastDate.setOnClickListener(this);
		btnTakeBackup.setOnClickListener(this);
		llProgressBar = findViewById(R.id.llProgressBar);
		pbText2 = llProgressBar.findViewById(R.id.textView2);
		cahsMain = (TextView) findViewById(R.id.cahsMain);
		version = (TextView) findViewById(R.id.version);

		String id = PM.getString(PM.names.id, this);
		version.setText(String.format(getString(R.string.version_s), "1.166", id));
		showdrawermenu = (ImageView) findViewById(R.id.showdrawermenu);
		userDialog = (ImageView) findViewById(R.id.btnUser);
		btnShowNotes = (ImageView) findViewById(R.id.btnShowNotes);
		btnShowNotes.setVisibility(View.GONE);
		chosedatabase = (LinearLayout) findViewById(R.id.chosedatabase);
		currentdatabase = (TextView) findViewById(R.id.currentdatabase);
		splash.setVisibility(View.VISIBLE);
		boolean isGetCalc = PM.getBooleanWithDefault(PM.names.btnShowCalc, this, true);
		btnCalc.setVisibility(isGetCalc ? View.VISIBLE : View.GONE);
		TabLayout tab = (TabLayout) findViewById(R.id.tabLayout);
		tab_viewpager = (ViewPager) findViewById(R.id.tab_viewpager);
		tab.setupWithViewPager(tab_viewpager);
		getCurrentUser();
	}

	/**
	 * Handles drawer menu selections. Most actions close the drawer afterwards, but support and
	 * rating leave it open. Returning true marks any item as handled, including ids not listed.
	 */
	public void initNavigationDrawer() {
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			// This method will trigger on item Click of navigation menu
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				//Check to see which item was being clicked and perform appropriate action
				switch (menuItem.getItemId()) {

					case R.id.drawer_settings:

						closeDrawable();
						break;
					case R.id.backup:
						openBackupActivity();
						closeDrawable();
						break;

					case R.id.chnagepass:
						// requireAllowed decides whether the change-password screen opens; the
						// drawer closes either way.
						if (RolePermissions.requireAllowed(RoleNames.ChangePassword))
							startActivity(new Intent(MainActivity.this, ChnagePassword.class));

						closeDrawable();
						break;

					case R.id.mnu_video_guid:

						Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/playlist?list=PL0GQxdyW1YzbRJ0cecYUVUtfhW2DTFh5-"));
						startActivity(browserIntent3);
						closeDrawable();
						break;
					case R.id.clearintallcompany:
						AccountDetailActivity.restartAfterCompanyChange(MainActivity.this, 6);
						closeDrawable();
						break;
					case R.id.support:
						askToBuy();
						break;
					case R.id.mnu_share_app:
						ShareApp();
						closeDrawable();
						break;


					case R.id.mnu_competition:
					case R.id.ideaandcomplain:

						startActivity(new Intent(MainActivity.this, SuggestActivity.class));
						closeDrawable();
						break;


					case R.id.what_new:
						startActivity(new Intent(MainActivity.this, WhatsNew.class));
						closeDrawable();
						break;


					case R.id.mnu_rate_api:
						rateAPI();
						break;


				}

				return true;
			}
		});

		// The cast needs the root of action_bar_main to be a Toolbar, or ClassCastException is
		// thrown. syncState matches the toggle indicator to the drawer's current state.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) actionBarLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	/**
	 * Handles PIN and login results. For request 100, a "code" extra other than "0" is used as a
	 * reset code for the admin. Otherwise the PIN prompt's sub-request chooses between fingerprint
	 * unlock, opening user settings, selecting a user and unlocking the screen. A non-empty stored
	 * codeReset is accepted in place of the expected password.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String ResetCode = PM.getStringWithDefault(PM.names.codeReset, this, "");

		// PIN_CODE stays "0" unless data carries a non-null "code" extra.
		String PIN_CODE = "0";
		if (data != null)
			if (data.getStringExtra("code") != null)

				PIN_CODE = data.getStringExtra("code");

		switch (requestCode) {
			case 100:
				if (PIN_CODE.equals("0")) {

					String PASSWORD = "0";
					// 69 is the result code the PIN prompt returns on success
					if (resultCode == 69 && data != null) {
						Integer subRequestCode = data.getIntExtra("SUB_REQUEST_CODE", 0);

						PASSWORD = data.getStringExtra("PARAM_PASSWORD");
						PIN_CODE = data.getStringExtra("PARAM_PIN");
						String type = data.getStringExtra("PARAM_SIGN_IN_TYPE");

						// A fingerprint sign-in hides the lock overlay without comparing any PIN.
						if (Objects.equals(type, "FINGERPRINT_FORM")) {

							lockScreen.setVisibility(View.GONE);

						} else if (subRequestCode.equals(PinPrompt.SETUP)) {
							// User settings open directly when there is no admin or no current
							// user; otherwise they need the admin password or the reset code.
							User admin = new UserRepository(this).getAdminUser();
							if (admin == null) {
								startActivity(new Intent(MainActivity.this, UserSettingActivity.class));
							} else {
								if (PV.currentUser == null) {
									startActivity(new Intent(MainActivity.this, UserSettingActivity.class));

								} else {
									boolean psCodeReseted = false;
									if (!ResetCode.isEmpty() && PIN_CODE.equals(ResetCode)) {
										psCodeReseted = true;
									}
									if (!PIN_CODE.equals(admin.getPassword()) && !psCodeReseted) {
										// A duration of 0 is the value of Toast.LENGTH_SHORT.
										Toasty.warning(this, getString(R.string.password_typed_not_correct), 0).show();

									} else {

										startActivity(new Intent(MainActivity.this, UserSettingActivity.class));

									}
								}
							}

						} else if (subRequestCode.equals(PinPrompt.SELECT_USER)) {

							// A null PIN or no selected user ends the flow without any message.
							if (PIN_CODE == null || selectedUser == null) {

							} else {
								boolean psCodeReseted = false;
								if (!ResetCode.isEmpty() && PIN_CODE.equals(ResetCode)) {
									psCodeReseted = true;
								}
								if (!PIN_CODE.equals(selectedUser.getPassword()) && !psCodeReseted) {
									Toasty.warning(this, getString(R.string.password_typed_not_correct2), 0).show();


									// A wrong PIN shows a warning and sends a sync request with
									// device info; the callback passed to it does nothing.
									ServerSync s = new ServerSync();
									s.requestSyncWithCallback(list_cur.buildDeviceInfo(this), "m", this, () -> {
									});
								} else {


									setSelectedUser(selectedUser);
								}
							}


						} else if (subRequestCode.equals(PinPrompt.UNLOCK)) {
							if (PIN_CODE == null) {

							} else {

								if (PV.currentUser == null) {
								} else {
									if (PIN_CODE.equals(PV.currentUser.getPassword())) {
										lockScreen.setVisibility(View.GONE);
									} else {
										// Unlocking with the reset code also sets the company lock
										// code and the current user's saved password to "0", the
										// two values checkCodeRequest tests.
										if (!ResetCode.isEmpty() && PIN_CODE.equals(ResetCode)) {
											lockScreen.setVisibility(View.GONE);
											if (companyInfo != null) {
												companyInfo.updateSetting(CompanyInfo.Names.lockcode, "0");
											}
											if (PV.currentUser != null) {
												PV.currentUser.setPassword("0");
												UserRepository userRepository = new UserRepository(this);
												userRepository.updateUser(PV.currentUser);

											}

										} else {
											Toasty.warning(this, getString(R.string.password_typed_not_correct2), 0).show();


											ServerSync s = new ServerSync();
											s.requestSyncWithCallback(list_cur.buildDeviceInfo(this), "m", this, () -> {
											});
										}

									}
								}
							}

						}


					}
				} else {

					// A "code" extra was present, so it goes to the admin restore-code check
					// instead of the PIN handling.
					resetAdminPass(PIN_CODE);

				}
				break;
			case 101:
				if (resultCode == Activity.RESULT_OK && data != null) {

					// Handle successful login
					Toasty.success(this, R.string.login_success, 0).show();
				}
				break;
			// Request 103 passes the "code" extra, or "0" when there is none, straight to
			// resetAdminPass.
			case 103:
				resetAdminPass(PIN_CODE);

				break;
		}



	}

	/**
	 * Pops the fragment back stack first. At the root, the first press arms
	 * doubleBackToExitPressedOnce for 2000 ms. A second press inside that window finishes, or
	 * calls backupOnExit when backupEveryTime is on and no exit backup was taken.
	 */
	@Override
	public void onBackPressed() {

		boolean isBackupEveryTime = PM.getBooleanWithDefault(PM.names.backupEveryTime, this, false);


		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

			getSupportFragmentManager().popBackStack();
		} else {


			if (doubleBackToExitPressedOnce ) {
				if (doubleBackToExitPressedOnce && isBackupEveryTime && !isBackupTaken ) {
					backupOnExit();
				} else {
					finish();
				}

			} else {
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, getString(R.string.click_agian_to_exit), Toast.LENGTH_SHORT).show();

				// The delayed reset disarms the flag, so a press after 2000 ms counts as a first
				// press again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		}


	}

	/**
	 * Routes clicks by first comparing the view with fields, then comparing ids offset through
	 * getViewId. PV.noValue is reset to -1 on each click. A view that matches nothing shows a
	 * warning and calls restartAfterCompanyChange with 5; any exception is only logged.
	 */
	@Override
	public void onClick(View view) {
		PV.noValue = -1;
		try {


			if (view.getId() == R.id.showdrawermenu) {
				mDrawerLayout.openDrawer(8388611);
			} else if (view == txtBackupNote || view == btnTakeBackup) {
				// Without a Google account the click goes through the permission-checked backups
				// screen; with one, a Drive backup starts at once. In both cases an immediate
				// local backup is queued.
				if (account == null)
					openBackupActivity();
				else {
					txtBackupNote.setVisibility(View.GONE);
					startGoogleDriveBackupService();
					PV.showAlertDialog(getString(R.string.taking_backup), 865, this);

				}
				startLocalBackupWorkerImmediate();

			} else if (view == txtBackupLastDate) {

				// Shows the spinner and asks for a fresh Drive check; backupStatusReceiver hides
				// the spinner when a status arrives.
				backupProgress.setVisibility(View.VISIBLE);
				BackupCheckerInvoker.INSTANCE.checkBackupDrive(this);
			} else if (view == userDialog) {
				showPin();
			} else if (view == btnShowNotes) {
				openNotes();
			} else if (view == chosedatabase) {
				showDbList();
			} else if (view == call_text || view == call_buy)


			{
				askToBuy();
			} else if (view == btn_unlock) {
				makeScreenLocked();
			} else if (view == logout_btn2) {
				AccountDetailActivity.restartAfterCompanyChange(this, 6);


			} else if (view.getId() == getViewId(R.id.i_backup) || view.getId() == getViewId(R.id.L_kaid)) {
				// These branches match only when a view's id equals its resource id plus
				// PV.bufferSize.
				openBackupActivity();
			} else if (view.getId() == getViewId(R.id.btnRefresh)) {
				fixCash();

			} else if (view.getId() == getViewId(R.id.txtNewUpdate)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalvifen.fadi.easyaccounting")));

			} else if (view.getId() == getViewId(R.id.btnCalc)) {
				getCalc();
			} else if (view.getId() == getViewId(R.id.L_cash) || view.getId() == getViewId(R.id.cahsMain))

			{


				// The Cashes report value is put into TempStore under "report" before ReportList
				// starts.
				Intent i = new Intent(MainActivity.this, ReportList.class);
				TempStore.put(SD.Reports.Cashes, "report");
				startActivity(i);


			} else {
				Toasty.warning(this, getString(R.string.erroractivity), 1).show();
				AccountDetailActivity.restartAfterCompanyChange(this, 5);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sets up the screen in an order the later steps depend on: the locale before the layout
	 * inflates, the main screen order before setupViewPager, ini before ActionBar and OnClickALL,
	 * and company settings before checkCodeRequest. checkUc runs before dailyBackup and rate,
	 * which read PV.isTrial.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PV.applyLocale(this);
		setContentView(R.layout.activity_main);
		SD.loadMainScreenOrder(this);
		localBackupManager = new LocalBackupManager(this);
		ServerMessage.initMessages(this);

		// On API 28 and above this installs an empty VM policy, which replaces any earlier policy,
		// so no VM violations are detected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}

		permissionUtils = new PermissionHelper(this, this);

		prefs = getSharedPreferences("info", Context.MODE_PRIVATE);



		mProgress = new ProgressDialog(this);


		ini();
		ActionBar();

		// The custom bar is hidden but stays in use as the toolbar of the drawer toggle set up in
		// initNavigationDrawer.
		actionBarLayout.setVisibility(View.GONE);

		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		// After PV.millisPerSecond milliseconds the splash hides and the drawer, user and notes
		// buttons appear.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				splash.setVisibility(View.GONE);
				showdrawermenu.setVisibility(View.VISIBLE);
				userDialog.setVisibility(View.VISIBLE);

				btnShowNotes.setVisibility(View.VISIBLE);
			}
		}, PV.millisPerSecond);
		OnClickALL();
		// companyInfo feeds checkCodeRequest below; CompanyInfo.initialize runs before
		// getInstance, whose result is kept in startup.companyInfo.
		companyInfo = new CompanyInfo(this).loadSettings();
		CompanyInfo.initialize(this);
		startup.companyInfo = CompanyInfo.getInstance();
		SD.loadPriceType(this);
		firstSetupPref();

		currentdatabaseset();
		getStaticData();

		LabelRepository lr = new LabelRepository();
		lr.seedDefaultLabels(this);
		int lastVersion = PM.getIntWithDefault(PM.names.Version, 0, this);
		// When the stored Version value is below 166, the what's-new screen opens and IS_RATED
		// goes back to false, so rate() can offer the rating flow again.
		if (lastVersion < 166) {
			startActivity(new Intent(this, WhatsNew.class));
			PM.putBoolean(PM.names.IS_RATED, false, this);
		}
		Currency currency = new Currency(this);
		currency.refreshDefault();
		getPerm();
		checkCodeRequest();
		checkUc();
		checkKSA();
		setupViewPager(tab_viewpager);
		// Backups start only after checkUc, because the status receiver and the backup labels read
		// PV.isTrial.
		dailyBackup();
		rate();

	}

	/**
	 * Unregisters the receiver that dailyBackup registered.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backupStatusReceiver);
		super.onDestroy();

	}

	/**
	 * Handles server responses posted on the EventBus, delivered on the main thread and only
	 * between onStart and onStop. Code 202 calls restartAfterCompanyChange with 6 and shows the
	 * message. Code 200 shows the message unless it is empty, "ok" or contains the activation
	 * text. Other codes only refresh the update notice.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final ResponseWrapper u) {
		showUpdateTxt();
		if (u.code != null) {
			if (u.code == 202) {
				AccountDetailActivity.restartAfterCompanyChange(this, 6);
				PV.showAlertDialog(u.message, 866, this);
			} else if (u.code == 200) {
				if (!u.message.isEmpty() && !u.message.equals("ok") && !u.message.contains(getString(R.string.activation))) {
					PV.showAlertDialog(u.message, 865, this);
				}
			}
		}

	}

	/**
	 * Registers for EventBus events and refreshes state each time the activity starts. Flags set
	 * elsewhere add work: PV.isLicensed reloads cash, PV.isDebugMode reloads static data once and
	 * is then cleared, and PV.isChecked rebuilds the tabs once. Exceptions are only logged, so a
	 * failure skips the steps after it.
	 */
	@Override
	public void onStart() {
		super.onStart();


		EventBus.getDefault().register(this);

		try {

			showUpdateTxt();


			if (PV.isLicensed) {
				getCash();
			}
			if (PV.isDebugMode) {
				getStaticData();
				PV.isDebugMode = false;
			}


			labelGoogleDrive();
			if (PV.isChecked) {

				if (tab_viewpager != null) {
					setupViewPager(tab_viewpager);
					if (tab_viewpager.getAdapter() != null)
						tab_viewpager.getAdapter().notifyDataSetChanged();
				}
				PV.isChecked = false;
			}

		} catch (NullPointerException nl) {
			nl.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Override
	public void GetUserComplete(Integer id) {


	}

	/**
	 * Opens the bill screen in POS mode only for a current user marked as POS, passing "2" as
	 * Bell_type and putting "1" into TempStore under defualtAccount.
	 */
	public void openPos() {
		if (PV.currentUser != null && PV.currentUser.isPos()) {


			Intent intent = new Intent(this, BillMain.class);

			intent.putExtra("Bell_type", "2");//pos
			TempStore.put("1", "defualtAccount");
			startActivity(intent);


		}
	}

	/**
	 * Increments STOP_EDIT_UT_COUNT with the same cap as openCount: a stored 100000 becomes
	 * 100001, and 0 is saved instead.
	 */
	public void processStopToEdit() {
		int stopEditUtCount = PM.getIntWithDefault(PM.names.STOP_EDIT_UT_COUNT, Integer.valueOf(0), this);
		stopEditUtCount++;
		if (stopEditUtCount > 100000) {
			stopEditUtCount = 0;
		}
		PM.putInt(PM.names.STOP_EDIT_UT_COUNT, stopEditUtCount, this);

	}

	/**
	 * Refreshes the server base URL and API client when isWithinHours(CheckServerConnect, 3) is
	 * false, or in trial mode. A non-null response is cached, replaces startup.apiService and
	 * starts a sync; a null response changes nothing, and exceptions are only logged.
	 */
	public void processupu() {
		TaskManager taskManager = TaskManager.Companion.getInstance(this);
		boolean isApiChecking = taskManager.isWithinHours(TaskName.CheckServerConnect, 3);
		if (!isApiChecking || PV.isTrial) {

			BaseUrlCache baseUrlCache = new BaseUrlCache(this);
			baseUrlCache.loadBaseUrl(baseUrlResponse -> {
				BaseUrlResponse response = (BaseUrlResponse) baseUrlResponse;
				if (response != null) {
					try {
						BaseUrlCache.Companion.saveBaseUrl(response);
// Base URL جديد — أعد إنشاء الشبكة

						startup.apiService = ApiClient.createRetrofit(this, response.getBaseUrl()).create(ApiService.class);



						ServerSync s = new ServerSync();
						s.requestSyncWithCallback(list_cur.buildDeviceInfo(this), "m", this, () -> {
							// After the sync, if isWithinHours(CheckServerConnect, 5 * 24 = 120)
							// is false, an error toast appears and restartAfterCompanyChange runs
							// with 6.
							if (!TaskManager.Companion.getInstance(this).isWithinHours(TaskName.CheckServerConnect, 5 * 24)) {
								Toasty.error(this, R.string.api_2, 1).show();

								AccountDetailActivity.restartAfterCompanyChange(this, 6);
							}
						});


					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			});

		}


	}

	/**
	 * Makes user the active one: it marks the user active, saves it, loads its roles into
	 * RolePermissions and relaunches. When a current user exists and CompanyNameSource.getName()
	 * equals the user's username, it only shows a toast and returns without a restart.
	 */
	public void setSelectedUser(User user) {
		if (PV.currentUser != null) {
			if (CompanyNameSource.getName().equals(user.getUsername())) {

				Toasty.info(this, getString(R.string.selected_user)+" : "+ CompanyNameSource.getName(), Toast.LENGTH_SHORT).show();

				return;
			}
		}


		user.setActive(true);
		PV.currentUser = user;
		UserRepository ur = new UserRepository(this);
		ur.setActiveUser(user);
		UserRoleController urc = new UserRoleController(this);
		RolePermissions.setPermissions(urc.loadUserRoles(user.getId()));
		Toasty.success(this, R.string.user_selected, Toast.LENGTH_SHORT).show();
		RestartApp();
	}
}
