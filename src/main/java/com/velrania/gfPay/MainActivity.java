package com.velrania.gfPay;

import android.content.Intent;
import android.os.Bundle;

import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.fragment.FragmentFactory;
import com.velrania.gfPay.image.ConfigUtils;

import de.greenrobot.event.EventBus;

/**
 * Shows the login page, the fingerprint page when it is switched on for the stored account, or the
 * main page. An Action under "EXTRA_ACTION" (a push message) is opened once the main page shows.
 */
public class MainActivity extends BaseActivity {

    private Action pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        EventBus.getDefault().register(this);
        pendingAction = (Action) getIntent().getSerializableExtra("EXTRA_ACTION");

        ApiManager apiManager = ApiManager.getInstance(this);
        if (!apiManager.isLoggedIn()) {
            showFragment(FragmentFactory.createFragmentById(1005));
        } else if ("1".equals(ConfigUtils.getString(this, "app_finger_check_settings_" + apiManager.getAccountId()))) {
            showFragment(FragmentFactory.createFragmentById(1036));
        } else {
            showMainPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showMainPage() {
        showFragment(FragmentFactory.createFragmentById(1000));
        getSupportFragmentManager().executePendingTransactions();
        if (pendingAction != null) {
            openAction(pendingAction);
            pendingAction = null;
        }
    }

    /**
     * A push Action (1000) carries the message id in obj and opens the message detail page; any
     * other Action is opened as it is.
     */
    private void openAction(Action action) {
        Action page = action;
        String title = "";
        if (action.fragIndex == 1000) {
            page = new Action(1021);
            page.arg3 = (String) action.obj;
            title = getString(R.string.message_info_title);
        }
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("EXTRA_TITLE_NAME", title);
        intent.putExtra("EXTRA_ACTION", page);
        startActivity(intent);
    }

    /**
     * 1000: logged in (password or fingerprint); 1007: the fingerprint page asks for the password
     * login.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.code == 1000) {
            showMainPage();
        } else if (event.code == 1007) {
            showFragment(FragmentFactory.createFragmentById(1005));
        }
    }
}
