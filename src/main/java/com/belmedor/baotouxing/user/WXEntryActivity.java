/*
 * Adds no members, so all of its behavior comes from WXCallbackActivity.
 */
package com.belmedor.baotouxing.user;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
