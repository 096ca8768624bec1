// Stand-in for the umeng social SDK's signed-in user bean (short name o), passed to FetchUserListener.
package com.umeng.socialize.bean;

public class o {
}
