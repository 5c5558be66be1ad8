/*
 * Maps a numeric screen index to a fragment and passes the request along with it.
 * createFragmentById wraps a bare index in an Action and hands it to createFragmentByAction. That
 * method switches on fragIndex, builds the matching fragment and attaches the action as its
 * serializable argument. Index 1000 reuses MainFragment's shared instance, and every other matched
 * index gets a new fragment on each call. An unmatched index returns null.
 */
package com.velrania.gfPay.fragment;

import com.velrania.gfPay.bean.Action;

public class FragmentFactory {
    /**
     * Use this when the screen needs nothing beyond its index, since the Action holds only what
     * its int constructor sets.
     */
    public static BaseFragment createFragmentById(int fragId) {
        return createFragmentByAction(new Action(fragId));
    }

    public static BaseFragment createFragmentByAction(Action action) {
        // The variable stays null for an unmatched index; the argument step is then skipped and
        // null goes back to the caller.
        BaseFragment fragment = null;
        // The cases are not in numeric order, which a switch does not care about. Gaps such as
        // 1001, 1009, 1037 and 3002 have no case and fall to default.
        switch (action.fragIndex) {
            case 1000:
                // Only this index hands out a shared instance from getInstance, and that instance
                // is given the new action as its argument on every call.
                fragment = MainFragment.getInstance();
                break;
            case 1003:
                fragment = new MessageFragment();
                break;
            case 1002:
                fragment = new PromotionFragment();
                break;
            case 1004:
                fragment = new MyFragment();
                break;
            case 1005:
                fragment = new LoginNewFragment();
                break;
            case 1007:
                fragment = new ReceiptFragment();
                break;
            case 1008:
                fragment = new GenCodeFragment();
                break;
            case 1006:
                fragment = new ActivityInfoFragment();
                break;
            case 1010:
                fragment = new TransactionAlphaFragment();
                break;
            case 1011:
                fragment = new PayDetailFragment();
                break;
            case 1012:  //商家收款码
                fragment = new PartnerQrCodeFragment();
                break;
            case 1013: //商家交易统计
                fragment = new StatisticTradeFragment();
                break;
            case 1014: //客户收款统计
                fragment = new StatisticCustomerFragment();
                break;
            case 1015: //帐户记录
                fragment = new AccountRecordFragment();
                break;
            case 1016: //提现列表
                fragment = new WithdrawFragment();
                break;
            case 1017: //结算模块
                fragment = new SettlementListAlphaFragment();
                break;
            case 1018: //我的优惠
                fragment = new CouponFragment();
                break;
            case 1019: //优惠核销
                fragment = new CouponWriteOffFragment();
                break;
            case 1020: //优惠账单
                fragment =new CouponListFragment();
                break;
            case 1021: //消息详情
                fragment = new MessageInfoFragment();
                break;
            case 1022: //商家信息
                fragment = new MyPartnerNewFragment();
                break;
            case 1023: //修改账户信息
                fragment = new MyPartnerModifyFragment();
                break;
            case 1024: //手续费信息
                fragment = new MySurchargeFragment();
                break;
            case 1025: //银行账号
                fragment = new MyBankNewFragment();
                break;
            case 1026: //设置
                fragment = new MySettingsFragment();
                break;
            case 1027: //修改密码
                fragment = new MyPasswordModifyFragment();
                break;
            case 1028: //语言
                fragment = new MyLanguageFragment();
                break;
            case 1029: //关于
                fragment = new MySettingsAboutFragment();
                break;
            case 1030:
                fragment = new MySettingsInformationFragment();
                break;
            case 3000:  //发票助手
                fragment = new InvoiceAssistantFragment();
                break;
            // This case carries the same 关于 label as 1029 but builds a different fragment class.
            case 3001:    //关于
                fragment = new AboutUsFragment();
                break;
            case 2010:
                fragment = new MyUpdateFragment();//跳升级
                break;
            case 2020:
                fragment = new SettlementFilterFragment();
                break;
            case 2011:
                // Indices 2010, 2011 and 2020 form a separate 2000 block beside the 1000, 3000 and
                // 4000 blocks.
                fragment = new HomeAlphaPayFragment();
                break;
            case 1031:
                fragment = new CustomH5Fragment();
                break;
            case 1032:
                fragment = new PDFViewFragment();
                break;
            case 1033:
                fragment = new RPBillFragment();
                break;
            case 1034:
                fragment = new SettlementDetailFragment();
                break;
                //搜索
            case 1035:
                fragment = new TransactionFilterFragment();
                break;
            case 1036:
                fragment = new FingerPrintFragment();
                break;
            case 1038:
                fragment=new CouponInfoFragment();
                break;
            case 1039:
                fragment=new QRCodeLoginFragment();
                break;
            case 1040:
                fragment = new PaymentAnalyzeFragment();
                break;
            case 1041:
                fragment = new CustomerProfileFragment();
                break;
            case 1042:
                fragment = new CustomerProfileDetailFragment();
                break;
            case 1043:
                fragment = new CustomerProfileSearchFragment();
                break;
            case 1044:
                fragment = new GroupBillListFragment();
                break;
            case 1045:
                fragment = new GroupBillOrdersFragment();
                break;
            case 1046:
                fragment = new GroupBillOrdersMoreFragment();
                break;
            case 3005:
                fragment = new MyPaySettingFragment();
                break;
            case 3003:
                fragment = new RefundPasswordVerifyFragment();
                break;
            case 3004:
                fragment = new RefundPasswordResetFragment();
                break;
            case 4001:
                // The 4000 block holds the Alpha coupon history, detail and write-off screens.
                fragment = new CouponAlphaHistoryFragment();
                break;
            case 4002:
                fragment = new CouponAlphaDetailFragment();
                break;
            case 4003:
                fragment = new CouponWriteOffAlphaFragment();
                break;
            // With no fragment for the index the method returns null, so callers must check the
            // result before showing it.
            default:
                break;
        }
        // The action is attached only when a fragment was built, which keeps the default path from
        // dereferencing null.
        if (fragment != null) {
            // Passing the whole Action lets the fragment read back the Action that chose it.
            fragment.setSerializableArgument(action);
        }
        return fragment;
    }
}
