package com.sytelin.kom91;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The start: plays Unity's part (see README). It creates MainActivity as the host does, then makes
 * the calls in the system property "calls" (';' between calls, ',' between a call's arguments) by
 * name, as Unity's scripts do: MainActivity's public methods, else Login91's public statics. "ok"
 * presses the shown dialog's OK and "newIntent" brings the game back with a new intent. It prints
 * each return value, each message sent to Unity, each toast and each dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayUnity {
	private int messages, toasts, dialogs;

	@Test
	public void play() throws Exception {
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		report();
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.split(",", -1);
			System.out.println("> " + call);
			if (call.equals("ok")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else if (call.equals("newIntent")) {
				host.newIntent(new Intent());
			} else {
				Object result = invoke(host.get(), words);
				if (result != null) {
					System.out.println("returned: " + result);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
	}

	private static Object invoke(MainActivity activity, String[] words) throws Exception {
		for (Class<?> type : new Class<?>[] { MainActivity.class, Login91.class }) {
			for (Method method : type.getMethods()) {
				Class<?>[] params = method.getParameterTypes();
				if (method.getName().equals(words[0]) && params.length == words.length - 1) {
					Object[] args = new Object[params.length];
					for (int i = 0; i < args.length; i++) {
						args[i] = params[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
					}
					return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
				}
			}
		}
		throw new IllegalArgumentException("no such call: " + words[0]);
	}

	private void report() {
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
		for (; messages < sent.size(); messages++) {
			System.out.println("to Unity: " + sent.get(messages).msg);
		}
		if (toasts < ShadowToast.shownToastCount()) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			AlertDialog dialog = (AlertDialog) shown.get(dialogs);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
