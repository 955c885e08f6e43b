package com.sohu.sonmi;

import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;

import org.robolectric.RuntimeEnvironment;

import stub.Store;
import stub.StubServer;

/** A user of the replacement server, logged in on the app the way a password login leaves it. */
public class TestUsers {

	public static Store.User loggedIn(String name) {
		StubServer.start();
		Store.User user = Store.get().createUser(name + Store.get().newId(), "secret");
		String token = Store.get().issueToken(user);
		CurrentUser.setAuthToken(token);
		LoginUtils.saveUserAuth(RuntimeEnvironment.getApplication(), token);
		CurrentUser.setUserId(user.id);
		LoginUtils.saveUserId(RuntimeEnvironment.getApplication(), user.id);
		return user;
	}
}
