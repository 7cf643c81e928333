/*
 * Stand-in for the sign-in service, which is not had here: it signs in any name, stores it
 * encrypted as LOGIN_USERNAME in the Efun.db preferences, and hands EfunRestarGameCallback the
 * user, with an id made from the name, a sign made from the id and the time, and the time.
 */
package stubs;

import android.content.Context;

import com.talnora.core.cipher.EfunCipher;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.krui.callback.EfunRestarGameCallback;

public class SignInStandIn {

	public static EfunRestarGameCallback.User signIn(Context context, String name) {
		context.getSharedPreferences("Efun.db", Context.MODE_PRIVATE).edit()
				.putString("LOGIN_USERNAME", EfunCipher.encryptEfunData(name)).commit();
		long userId = name.hashCode() & 0xffffffL;
		long timestamp = System.currentTimeMillis();
		EfunRestarGameCallback.User user = new EfunRestarGameCallback.User(userId,
				EfunStringUtil.toMd5(userId + "" + timestamp, false), timestamp);
		EfunRestarGameCallback.setUser(user);
		return user;
	}
}
