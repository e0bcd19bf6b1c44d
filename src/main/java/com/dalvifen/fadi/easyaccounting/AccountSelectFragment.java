/*
 * Shows a width-ratio dialog that lists accounts, narrows them as the user types, and can turn a
 * picked phone contact into an unsaved Account. The factory methods put the new dialog in the
 * static instance and the page key in the static pageKey. Both are read later by returnSelection
 * and the contact result handler, so each new dialog replaces what the previous one left there.
 * onCreateView loads the revenue and expense lists, then loadAccounts chooses a list by boundType
 * and narrows it by accountType. A chosen account is routed by pageKey to one of several filter
 * dialogs, and then the static instance is dismissed.
 */
package com.dalvifen.fadi.easyaccounting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.AccountListAdapter;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import model.Account;
import accounttypes.BellTypeUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountSelectFragment extends WidthRatioDialog
		implements View.OnClickListener, PermissionHelper.PermissionCallback {

	public Account db;

	/**
	 * Matched in onActivityResult so that only the contact picker's result is handled.
	 */
	private static final int CONTACTS_PICKER_REQUEST           = 101;

	View rootView;
	RecyclerView recyclerView;
	TextView searchField;
	TextView pickContactButton;
	int profileId;
	public static String pageKey = "";
	private PermissionHelper permissionHelper;
	private final ArrayList permissions = new ArrayList<>();
	private AccountListAdapter adapter;
	private LinearLayoutManager layoutManager;

	private List allAccounts;
	public List filteredList;
	/**
	 * Read only in loadAccounts, so a caller must set it before the view is created, or before a
	 * reload in onStart, for it to change which list is shown.
	 */
	public PV.BoundType boundType = PV.BoundType.None;
	/**
	 * _ALL or null leaves the list unfiltered; any other type is applied after the list has been
	 * chosen.
	 */
	public AccountType accountType      = AccountType._ALL;

	/**
	 * Loaded once in onCreateView and reused by loadAccounts for the Revenue and Expense bound
	 * types, so a reload from onStart does not query them again.
	 */
	private List revenueAccounts = new ArrayList<>();
	private List expenseAccounts = new ArrayList<>();
	public static AccountSelectFragment instance;

	public static void previewFile(String bodyContent, Context context) {
		if (PV.defaultZero <= 0) {
			PM.putString(PM.names.tv, bodyContent, context);
			return;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(" ");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			throw null;
		} finally {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only profileId goes into the arguments Bundle; accountType is set on the object and pageKey
	 * on the class. A fragment rebuilt by the system from its arguments would therefore carry only
	 * the profile id.
	 */
	public static AccountSelectFragment newInstance(int profileId, String pageKey, AccountType type) {

		instance = new AccountSelectFragment();

		Bundle args = new Bundle();
		args.putInt("profile", profileId);
		instance.setArguments(args);

		instance.profileId = profileId;
		AccountSelectFragment.pageKey = pageKey;
		instance.accountType = type;
		return instance;
	}

	/**
	 * Same as newInstance but leaves accountType at _ALL, so loadAccounts applies no type filter.
	 */
	public static AccountSelectFragment newInstanceWithKey(int profileId, String pageKey) {

		instance = new AccountSelectFragment();

		Bundle args = new Bundle();
		args.putInt("profile", profileId);
		instance.setArguments(args);

		instance.profileId = profileId;
		AccountSelectFragment.pageKey = pageKey;
		return instance;
	}

	// ============================================================
	//  CONTACT PICKER
	// ============================================================

	private void launchContactPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, CONTACTS_PICKER_REQUEST);
	}

	/**
	 * Adds READ_CONTACTS to the permission list and opens the picker at once when nothing is
	 * missing. Otherwise the request goes through PermissionHelper with a rationale string, and
	 * the picker then opens from PermissionGranted or PartialPermissionGranted.
	 */
	private void requestContactsPermission() {
		permissionHelper = new PermissionHelper(requireActivity(), this);
		permissions.add(Manifest.permission.READ_CONTACTS);
		if (!permissionHelper.hasMissingPermissions(permissions)) {
			launchContactPicker();
		} else {
			permissionHelper.requestPermissions(permissions, getString(R.string.reason_contacts), 500);
		}
	}

	// ============================================================
	//  PERMISSION CALLBACKS
	// ============================================================

	@Override
	public void PermissionGranted(int requestCode) {
		launchContactPicker();
	}

	/**
	 * A partial grant also opens the picker, without checking which permissions were granted.
	 */
	@Override
	public void PartialPermissionGranted(int requestCode, ArrayList grantedPermissions) {
		launchContactPicker();
	}

	/**
	 * Denial and never-ask-again both leave the dialog open with nothing launched.
	 */
	@Override
	public void PermissionDenied(int requestCode) {}

	@Override
	public void NeverAskAgain(int requestCode) {}

	// ============================================================
	//  ACTIVITY RESULT — contact picked
	// ============================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with another request code, or a cancelled pick, get no handling beyond the call
		// to super.
		if (requestCode == CONTACTS_PICKER_REQUEST && resultCode == android.app.Activity.RESULT_OK) {
			Uri contactUri = data.getData();
			if (contactUri != null) {
				Cursor cursor = requireActivity().getContentResolver()
						.query(contactUri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String phone = cursor.getString(
							cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Removes spaces and replaces a leading "09": "0912 345 678" becomes
					// "0912345678", then "963" plus "912345678", giving "963912345678". Numbers of
					// two characters or fewer are kept as they are.
					phone = phone.replace(" ", "");
					if (phone.length() > 2 && phone.substring(0, 2).equals("09")) {
						phone = "963" + phone.substring(1);
					}
					// The contact becomes an Account built in memory, with the name from
					// DISPLAY_NAME, the phone in nickname and accountId set to -2; nothing here
					// saves it.
					Account contactAccount = new Account(getActivity());
					contactAccount.name = cursor.getString(
							cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					contactAccount.nickname = phone;
					contactAccount.accountId = -2;
					// Closed only after both columns are read, because getString needs the cursor
					// open.
					cursor.close();

					// On the bounds page the host activity must be a Bounds, or the cast throws
					// ClassCastException; every other page goes through returnSelection.
					if (pageKey.equals("bounds")) {
						((Bounds) getActivity()).onAccountSelected(contactAccount);
						AccountSelectFragment.instance.dismiss();
					} else {
						returnSelection(contactAccount);
					}
				}
			}
		}
	}

	/** Delivers the selected account back to the caller screen. */
	public static void returnSelection(Account account) {
		if (pageKey.equals("dailog_bill_all")) {
			BillFilterDialog.applyAccount(account);
		} else if (pageKey.equals("bellDetail")) {
			BellAccountDialog.showAccount(account);
		} else if (pageKey.equals("dailog_customer_balance")) {
			CustomerBalanceFilterDialog.applyAccount(account);
		} else if (pageKey.equals("dailog_haraka")) {
			DateRangeFilterDialog.setAccount(account);
		} else if (pageKey.equals("dailog_gain")) {
			AccountFilterDialog.setAccount(account);
		}
		AccountSelectFragment.instance.dismiss();
	}

	@Override
	public void onClick(View view) {
		if (view == pickContactButton) {
			requestContactsPermission();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PV.applyLocale(getContext());
		rootView = inflater.inflate(R.layout.adialog_accounts_selection, container, false);
		db = new Account(getActivity());

		// Loaded before loadAccounts because its Revenue and Expense branches reuse these lists.
		revenueAccounts = new Account(getContext()).listDeletable("", "", "r");
		expenseAccounts = new Account(getContext()).listDeletable("", "", "e");

		recyclerView = (RecyclerView) rootView.findViewById(R.id.val_list);

		searchField = (TextView) rootView.findViewById(R.id.searchField);
		pickContactButton = (TextView) rootView.findViewById(R.id.btnContact);

		// The layout manager must be in place before loadAccounts attaches the first adapter.
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		pickContactButton.setOnClickListener(this);

		loadAccounts();

		// Contacts pick button — only visible on the bellDetail and bounds pages
		if (pageKey.equals("bellDetail") || pageKey.equals("bounds")) {
			pickContactButton.setVisibility(View.VISIBLE);
		} else {
			pickContactButton.setVisibility(View.GONE);
		}

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters the full allAccounts list again, not the previous result.
				// The text is lowercased and split on single spaces, and an account stays only if
				// its lowercased name contains every word. For example, "cash ali" keeps "Ali Cash
				// Box" and drops "Ali Bank"; the loop breaks at the first missing word.
				String keyword = PV.trimCollapseSpaces(s.toString().toLowerCase());
				filteredList = new ArrayList<>();
				String[] wordsArray = keyword.split(" ");
				for (Object a : allAccounts) {
					Account account = (Account) a;
					boolean found = false;
					for (String value : wordsArray) {
						found = account.name.toLowerCase().contains(value);
						if (!found) break;
					}
					if (found) filteredList.add(account);
				}
				// A new adapter is built on every change instead of updating the old one; the
				// public filteredList holds the latest result.
				adapter = new AccountListAdapter(filteredList, requireActivity(), getActivity(), pageKey);
				recyclerView.setAdapter(adapter);
			}

			public void afterTextChanged(Editable s) {}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A value of 1 or more makes the dialog reload once on start. Resetting it to -1 stops
		// further reloads until it is raised again.
		if (PV.noValue >= 1) {
			loadAccounts();
			PV.noValue = -1;
		}
	}

	/**
	 * Bounds and the fallback both list accounts with the "c" argument, and PaidIn and PaidOut
	 * list all deletable accounts. Revenue and Expense reuse the lists loaded in onCreateView. A
	 * type other than _ALL then narrows the list through BellTypeUtil.filterByType. Each call
	 * replaces the adapter, so search text already typed is not applied again.
	 */
	private void loadAccounts() {
		if (boundType == PV.BoundType.Bounds) {
			allAccounts = new Account(getContext()).listDeletable("", "", "c");
		} else if (boundType == PV.BoundType.PaidIn || boundType == PV.BoundType.PaidOut) {
			allAccounts = new Account(getContext()).listAllDeletable();
		} else if (boundType == PV.BoundType.Revenue) {
			allAccounts = revenueAccounts;
		} else if (boundType == PV.BoundType.Expense) {
			allAccounts = expenseAccounts;
		} else {
			allAccounts = new Account(getContext()).listDeletable("", "", "c");
		}
		if (accountType != null && accountType != AccountType._ALL) {
			allAccounts = BellTypeUtil.filterByType(allAccounts, accountType);
		}
		adapter = new AccountListAdapter(allAccounts, requireActivity(), getActivity(), pageKey);
		recyclerView.setAdapter(adapter);
		adapter.refresh();
	}
}
