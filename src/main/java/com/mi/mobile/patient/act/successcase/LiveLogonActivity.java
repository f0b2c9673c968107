/*
 * Screen for signing in to a live-streaming SDK and entering a room. onCreate creates the SDK
 * instance with the display size and a test flag from the intent, then routes three buttons to
 * onClick: account login, identity binding and room entry. Messages on handlerInit drive the
 * screen; a login-success message hides the login form and reveals the room-id field and button.
 * Room entry only parses the room id and starts CaseLiveActivity with it.
 */
package com.mi.mobile.patient.act.successcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.sdk.live.lib.logic.LiveRespondListenerImpl;
import com.yunva.live.sdk.YunvaLive;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLogonActivity extends Activity implements View.OnClickListener {

    private final String TAG = "LiveLogonActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static LiveLogonActivity mActivity = null;

    private YunvaLive yunvaLive = null;
    /**
     * Read from the "isTest" extra in onCreate, defaulting to true when the extra is absent, and
     * passed to the SDK.
     */
    private boolean isTest = true;
    /**
     * 授权.
     */
    private EditText edit_yunvaId;
    private EditText edit_password;
    private Button btn_login;
    private EditText edit_tt;
    private Button btn_binding;
    private LinearLayout layout_login;
    /**
     * 登录房间.
     */
    private Button btn_loginRoom;
    private EditText edit_room_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Display display = getWindowManager().getDefaultDisplay();

        mActivity = this;
        isTest = getIntent().getBooleanExtra("isTest", true);
        // 获取分辨率.
        yunvaLive = YunvaLive.getInstance(this, "YUNVA_APP_ID", display.getWidth(), display.getHeight(), new LiveRespondListenerImpl(),
                true, isTest);

        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        edit_yunvaId = (EditText) findViewById(R.id.edit_yunvaId);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        edit_tt = (EditText) findViewById(R.id.edit_tt);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        btn_loginRoom = (Button) findViewById(R.id.btn_loginRoom);
        edit_room_id = (EditText) findViewById(R.id.edit_room_id);

        btn_login.setOnClickListener(this);
        btn_binding.setOnClickListener(this);
        btn_loginRoom.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SDK instance is released before the static reference is cleared.
        if (yunvaLive != null) {
            yunvaLive.onDestroy();
        }

        mActivity = null;
    }

    /**
     * Runs on the thread that created the activity. Only what codes 0, 1 and 20 are acted on, and
     * all others are ignored. For code 1 the failure detail is taken from msg.obj and appended to
     * the toast.
     */
    public Handler handlerInit = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 登录账号成功
                    Toast.makeText(LiveLogonActivity.this, "登录账号成功.", Toast.LENGTH_SHORT).show();
                    layout_login.setVisibility(View.GONE);
                    btn_loginRoom.setVisibility(View.VISIBLE);
                    edit_room_id.setVisibility(View.VISIBLE);
                    break;
                case 1:// 登录账号失败
                    Toast.makeText(LiveLogonActivity.this, "登录账号失败 : " + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 20:// SDK初始化完成
                    Toast.makeText(LiveLogonActivity.this, "SDK初始化完成.", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:// 登录云娃账号.
                // The account must be a positive number. "abc" or "12x" fails parseLong, and "0"
                // or "-5" fail the range check, each with the same not-found toast.
                String yunvaIdStr = edit_yunvaId.getText().toString();
                if(yunvaIdStr == null || yunvaIdStr.length() == 0){
                    Toast.makeText(LiveLogonActivity.this, "请输入云娃账号.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Long yunvaId;
                try {
                    yunvaId = Long.parseLong(yunvaIdStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(LiveLogonActivity.this, "账号不存在，请重新输入.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yunvaId == null || yunvaId <= 0) {
                    Toast.makeText(LiveLogonActivity.this, "账号不存在，请重新输入.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = edit_password.getText().toString();
                // The password is trimmed first, so a field of only spaces counts as empty.
                password = password.trim();
                if (password == null || password.length() == 0) {
                    Toast.makeText(LiveLogonActivity.this, "请输入密码.", Toast.LENGTH_SHORT).show();
                    return;
                }

                yunvaLive.login(yunvaId, password);

                break;
            case R.id.btn_binding:// 登录SDK，绑定用户身份信息.
                // The token field is trimmed and must be non-empty before the binding call is
                // made.
                String tt = edit_tt.getText().toString();
                tt = tt.trim();
                if (tt == null || tt.length() == 0) {
                    Toast.makeText(LiveLogonActivity.this, "请输入令牌密令.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Binding payload: the logged-in user's id and nickname.
                JSONObject jObj = new JSONObject();
                try {
                    // 签名数据中以uid为key的数据
                    jObj.put("uid", PreferenceUtils.getInstance().getUserObjId());
                    // 签名数据中以nickname为key的数据
                    jObj.put("nickname", PreferenceUtils.getInstance().getNickName());
                } catch (JSONException e) {
                    // If a put fails, the partly filled object is still sent to binding.
                    e.printStackTrace();
                }
                yunvaLive.binding(jObj.toString());
                break;
            case R.id.btn_loginRoom:    // 房间登录.
                // The room id only has to parse as a long. Unlike the account id, zero and
                // negative values are passed through.
                String str = edit_room_id.getText().toString();
                if(str == null || str.length() == 0) {
                    Toast.makeText(this, "请输入房间ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                Long roomId;
                try {
                    roomId = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入房间ID", Toast.LENGTH_SHORT).show();
                    return;
                }

                intent = new Intent(this, CaseLiveActivity.class);
                // Passed as a Long extra under the key "roomId".
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                break;
        }
    }
}
