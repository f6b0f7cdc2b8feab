package com.bralanor.extension;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.regex.Pattern;

public class AccountDetailsFunctions implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject accountDetails = null;
		try {
			AccountManager accntManager = AccountManager.get(context.getActivity());
			Account[] accounts = accntManager.getAccounts();
			int totalAccounts = accounts.length;
			String accountsStr = "";
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			for(int i=0;i<totalAccounts;i++) {
				if(emailPattern.matcher(accounts[i].name).matches()) {
					accountsStr = accountsStr + accounts[i].name + ((i==totalAccounts - 1)?"":"\n");
				}
			}
			// With no matching account the joined string is empty, so email is "" and the returned
			// value is ":".
			String email = accountsStr.split("\n")[0];
			accountDetails = FREObject.newObject(email.split("@")[0] + ":" + email);
		} catch (Exception e) {
			try {
				accountDetails = FREObject.newObject(e.toString());
			} catch (Exception e1) {
				;
			}
		}
		return accountDetails;
	}
}
