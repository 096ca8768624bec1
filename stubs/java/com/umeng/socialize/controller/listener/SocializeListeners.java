// Stand-in for the umeng social SDK's SocializeListeners: the callback interfaces of sharing, sign-in and user look-up.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.o;

public class SocializeListeners {

	/** Share callbacks; callers write them either as a()/a(...) or onStart()/onComplete(...), one name hands on to the other. */
	public interface SnsPostListener {
		default void a() {
			onStart();
		}

		default void a(SHARE_MEDIA platform, int status, SocializeEntity entity) {
			onComplete(platform, status, entity);
		}

		default void onStart() {
		}

		default void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
		}
	}

	/** Sign-in callbacks: b = started, a(Bundle, ..) = done, a(a_2, ..) = error, a(platform) = cancelled. */
	public interface UMAuthListener {
		void b(SHARE_MEDIA platform);

		void a(Bundle value, SHARE_MEDIA platform);

		void a(a_2 error, SHARE_MEDIA platform);

		void a(SHARE_MEDIA platform);
	}

	/** Callbacks of a client request such as removing a sign-in: a() = started, a(status, entity) = done. */
	public interface SocializeClientListener {
		void a();

		void a(int status, SocializeEntity entity);
	}

	/** User look-up callbacks: a() = started, a(status, user) = done. */
	public interface FetchUserListener {
		void a();

		void a(int status, o user);
	}
}
