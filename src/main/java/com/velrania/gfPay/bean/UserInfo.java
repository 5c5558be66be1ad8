/*
 * Holds user data as plain objects shaped for Gson. UserInfo carries a client object, a device
 * type, a terminal id and a ServerConfigBean. Two static nested types, ClientBeanX and, inside it,
 * ClientBean, carry larger sets of string, number and flag fields. Apart from toString there is no
 * logic: every member is a field with a getter and setter, so values stay exactly as the JSON
 * supplied them. Field names are the JSON keys themselves, except three in ServerConfigBean whose
 * keys contain characters a Java identifier cannot hold; those are bound through @SerializedName.
 * toString turns the object back into JSON with a fresh Gson.
 */
package com.velrania.gfPay.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills fields by reflection, so any key missing from the input leaves its field at the Java
 * default: null for every field of this class, since none is primitive.
 */
public class UserInfo {
    /**
     * Typed as the top-level UserClientInfo, not the nested ClientBeanX or ClientBean, so the
     * object under "client" is read with UserClientInfo's fields.
     */
    private UserClientInfo client;
    private String dev_type;
    /**
     * Read from the "server_config" key into the nested ServerConfigBean. When the key is absent
     * it stays null, so callers of getServer_config check for null before reading its values.
     */
    private ServerConfigBean server_config;
    /**
     * Gson's String adapter also accepts a JSON number here and stores its text, e.g. 1024 becomes
     * "1024".
     */
    private String terminal_id;

    public UserClientInfo getClient() {
        return client;
    }

    public String getDev_type() {
        return dev_type;
    }

    public ServerConfigBean getServer_config() {
        return server_config;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setClient(UserClientInfo client) {
        this.client = client;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public void setServer_config(ServerConfigBean server_config) {
        this.server_config = server_config;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call with default settings: null fields are skipped, primitive
        // fields are always written, and keys come from field names or @SerializedName. For
        // example, a UserInfo with only setTerminal_id("T1") prints {"terminal_id":"T1"}. Adding
        // an empty ServerConfigBean adds "server_config":{"rpbill":false,"settlement":false},
        // because its two booleans are primitives.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }


    /**
     * Static nested, so Gson can create it without an enclosing UserInfo instance; a non-static
     * inner class would need one. It shares the keys client_id, client_moniker, create_time and
     * creator with ClientBean, but the two are filled independently from their own JSON objects.
     */
    public static class ClientBeanX {
        private String account_id;
        /**
         * Declared as the top-level ClientInfo, not the nested ClientBean defined below, so a
         * "client" object here is read with ClientInfo's fields.
         */
        private ClientInfo client;
        /**
         * An int, so Gson rejects a value with a fraction or one beyond int range rather than
         * truncating it. A missing key leaves 0, which callers cannot tell apart from a real 0.
         */
        private int client_id;
        private String client_moniker;
        /**
         * A long, so values past int range fit. As with every primitive here, an absent key reads
         * as 0.
         */
        private long create_time;
        private String creator;
        /**
         * creator_type and role are bare ints. This class attaches no named constants and no range
         * check to them.
         */
        private int creator_type;
        private String display_name;
        /**
         * Boolean fields get "is"-prefixed getters, so is_password_expired and is_valid become
         * isIs_password_expired and isIs_valid. Absent keys read as false.
         */
        private boolean is_password_expired;
        private boolean is_valid;
        private boolean payment_notice;
        private boolean refund_authorised;
        private int role;
        /**
         * A plain String with no handling here beyond get and set.
         */
        private String sign_key;
        private String username;
        private String wechat_headimg;
        private String wechat_name;
        private String wechat_openid;

        public String getAccount_id() {
            return account_id;
        }

        public ClientInfo getClient() {
            return client;
        }

        public int getClient_id() {
            return client_id;
        }

        public String getClient_moniker() {
            return client_moniker;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getCreator() {
            return creator;
        }

        public int getCreator_type() {
            return creator_type;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public int getRole() {
            return role;
        }

        public String getSign_key() {
            return sign_key;
        }

        public String getUsername() {
            return username;
        }

        public String getWechat_headimg() {
            return wechat_headimg;
        }

        public String getWechat_name() {
            return wechat_name;
        }

        public String getWechat_openid() {
            return wechat_openid;
        }

        public boolean isIs_password_expired() {
            return is_password_expired;
        }

        public boolean isIs_valid() {
            return is_valid;
        }

        public boolean isPayment_notice() {
            return payment_notice;
        }

        public boolean isRefund_authorised() {
            return refund_authorised;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public void setClient(ClientInfo client) {
            this.client = client;
        }

        public void setClient_id(int client_id) {
            this.client_id = client_id;
        }

        public void setClient_moniker(String client_moniker) {
            this.client_moniker = client_moniker;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setCreator_type(int creator_type) {
            this.creator_type = creator_type;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setIs_password_expired(boolean is_password_expired) {
            this.is_password_expired = is_password_expired;
        }

        public void setIs_valid(boolean is_valid) {
            this.is_valid = is_valid;
        }

        public void setPayment_notice(boolean payment_notice) {
            this.payment_notice = payment_notice;
        }

        public void setRefund_authorised(boolean refund_authorised) {
            this.refund_authorised = refund_authorised;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setSign_key(String sign_key) {
            this.sign_key = sign_key;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setWechat_headimg(String wechat_headimg) {
            this.wechat_headimg = wechat_headimg;
        }

        public void setWechat_name(String wechat_name) {
            this.wechat_name = wechat_name;
        }

        public void setWechat_openid(String wechat_openid) {
            this.wechat_openid = wechat_openid;
        }

        /**
         * Also static, so it needs no enclosing ClientBeanX or UserInfo. Outside code names it as
         * UserInfo.ClientBeanX.ClientBean.
         */
        public static class ClientBean {
            /**
             * Kept as text, so any spacing or leading zeros in the value survive as sent.
             */
            private String abn;
            private String acn;
            private String address;
            /**
             * approve_result is an int with no constants in this class. approve_time is a long;
             * both read as 0 when absent.
             */
            private int approve_result;
            private long approve_time;
            private String approver;
            private String business_name;
            private String business_structure;
            /**
             * Repeats ClientBeanX's client_id with the same name and int type; each is filled only
             * from its own JSON object.
             */
            private int client_id;
            private String client_moniker;
            private String company_name;
            private String company_phone;
            private String contact_email;
            private String contact_person;
            private String contact_phone;
            private long create_time;
            private String creator;
            /**
             * The enable_*, require_*, has_children and retail_surcharge flags are primitive
             * booleans, so a missing key and an explicit false look the same to callers.
             */
            private boolean enable_alipay;
            private boolean enable_bestpay;
            private boolean enable_refund;
            private boolean enable_refund_auth;
            private boolean enable_wechat;
            private boolean has_children;
            private String logo_thumbnail;
            private String logo_url;
            private String postcode;
            private boolean require_custinfo;
            private boolean require_remark;
            private boolean retail_surcharge;
            private String short_name;
            /**
             * An int that reads as 0 when absent.
             */
            private int source;
            private String state;
            private String suburb;
            /**
             * Held as a raw string. Nothing here parses it into a TimeZone or checks it against
             * known zone ids.
             */
            private String timezone;

            public String getAbn() {
                return abn;
            }

            public String getAcn() {
                return acn;
            }

            public String getAddress() {
                return address;
            }

            public int getApprove_result() {
                return approve_result;
            }

            public long getApprove_time() {
                return approve_time;
            }

            public String getApprover() {
                return approver;
            }

            public String getBusiness_name() {
                return business_name;
            }

            public String getBusiness_structure() {
                return business_structure;
            }

            public int getClient_id() {
                return client_id;
            }

            public String getClient_moniker() {
                return client_moniker;
            }

            public String getCompany_name() {
                return company_name;
            }

            public String getCompany_phone() {
                return company_phone;
            }

            public String getContact_email() {
                return contact_email;
            }

            public String getContact_person() {
                return contact_person;
            }

            public String getContact_phone() {
                return contact_phone;
            }

            public long getCreate_time() {
                return create_time;
            }

            public String getCreator() {
                return creator;
            }

            public String getLogo_thumbnail() {
                return logo_thumbnail;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public String getPostcode() {
                return postcode;
            }

            public String getShort_name() {
                return short_name;
            }

            public int getSource() {
                return source;
            }

            public String getState() {
                return state;
            }

            public String getSuburb() {
                return suburb;
            }

            public String getTimezone() {
                return timezone;
            }

            public boolean isEnable_alipay() {
                return enable_alipay;
            }

            public boolean isEnable_bestpay() {
                return enable_bestpay;
            }

            public boolean isEnable_refund() {
                return enable_refund;
            }

            public boolean isEnable_refund_auth() {
                return enable_refund_auth;
            }

            public boolean isEnable_wechat() {
                return enable_wechat;
            }

            public boolean isHas_children() {
                return has_children;
            }

            public boolean isRequire_custinfo() {
                return require_custinfo;
            }

            public boolean isRequire_remark() {
                return require_remark;
            }

            public boolean isRetail_surcharge() {
                return retail_surcharge;
            }

            public void setAbn(String abn) {
                this.abn = abn;
            }

            public void setAcn(String acn) {
                this.acn = acn;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setApprove_result(int approve_result) {
                this.approve_result = approve_result;
            }

            public void setApprove_time(long approve_time) {
                this.approve_time = approve_time;
            }

            public void setApprover(String approver) {
                this.approver = approver;
            }

            public void setBusiness_name(String business_name) {
                this.business_name = business_name;
            }

            public void setBusiness_structure(String business_structure) {
                this.business_structure = business_structure;
            }

            public void setClient_id(int client_id) {
                this.client_id = client_id;
            }

            public void setClient_moniker(String client_moniker) {
                this.client_moniker = client_moniker;
            }

            public void setCompany_name(String company_name) {
                this.company_name = company_name;
            }

            public void setCompany_phone(String company_phone) {
                this.company_phone = company_phone;
            }

            public void setContact_email(String contact_email) {
                this.contact_email = contact_email;
            }

            public void setContact_person(String contact_person) {
                this.contact_person = contact_person;
            }

            public void setContact_phone(String contact_phone) {
                this.contact_phone = contact_phone;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public void setEnable_alipay(boolean enable_alipay) {
                this.enable_alipay = enable_alipay;
            }

            public void setEnable_bestpay(boolean enable_bestpay) {
                this.enable_bestpay = enable_bestpay;
            }

            public void setEnable_refund(boolean enable_refund) {
                this.enable_refund = enable_refund;
            }

            public void setEnable_refund_auth(boolean enable_refund_auth) {
                this.enable_refund_auth = enable_refund_auth;
            }

            public void setEnable_wechat(boolean enable_wechat) {
                this.enable_wechat = enable_wechat;
            }

            public void setHas_children(boolean has_children) {
                this.has_children = has_children;
            }

            public void setLogo_thumbnail(String logo_thumbnail) {
                this.logo_thumbnail = logo_thumbnail;
            }

            public void setLogo_url(String logo_url) {
                this.logo_url = logo_url;
            }

            public void setPostcode(String postcode) {
                this.postcode = postcode;
            }

            public void setRequire_custinfo(boolean require_custinfo) {
                this.require_custinfo = require_custinfo;
            }

            public void setRequire_remark(boolean require_remark) {
                this.require_remark = require_remark;
            }

            public void setRetail_surcharge(boolean retail_surcharge) {
                this.retail_surcharge = retail_surcharge;
            }

            public void setShort_name(String short_name) {
                this.short_name = short_name;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setSuburb(String suburb) {
                this.suburb = suburb;
            }

            public void setTimezone(String timezone) {
                this.timezone = timezone;
            }
        }
    }


    /**
     * Static nested, so Gson builds it directly from the object under "server_config". It mixes
     * string fields with two primitive booleans.
     */
    public static class ServerConfigBean {
        private String currency;
        /**
         * rpbill and settlement are primitives, so they read as false when their keys are absent
         * and are always written by toString.
         */
        private boolean rpbill;
        private String server_host;
        private String server_logo;
        private boolean settlement;
        @SerializedName("settle-rule")
        private String settlerule;
        /**
         * Gson treats "gfp.app.title" as one literal key, not a nested path. The input must be
         * flat inside server_config, such as {"gfp.app.title":"x"}, not
         * {"gfp":{"app":{"title":"x"}}}, which would leave the field null.
         */
        @SerializedName("gfp.app.title")
        private String gfpAppTitle;
        /**
         * The same literal dotted-key rule applies to "gfp.app.introduction".
         */
        @SerializedName("gfp.app.introduction")
        private String gfpAppIntroduction;

        public String getCurrency() {
            return currency;
        }

        public String getServer_host() {
            return server_host;
        }

        public String getServer_logo() {
            return server_logo;
        }

        /**
         * The accessor names use settlerule without the hyphen; only the field annotation ties it
         * to the "settle-rule" key.
         */
        public String getSettlerule() {
            return settlerule;
        }

        public String getGfpAppIntroduction() {
            return gfpAppIntroduction;
        }

        /**
         * Returns the value bound to "gfp.app.title"; the camelCase accessor name is not itself a
         * JSON key.
         */
        public String getGfpAppTitle() {
            return gfpAppTitle;
        }

        public boolean isRpbill() {
            return rpbill;
        }

        public boolean isSettlement() {
            return settlement;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setRpbill(boolean rpbill) {
            this.rpbill = rpbill;
        }

        public void setServer_host(String server_host) {
            this.server_host = server_host;
        }

        public void setServer_logo(String server_logo) {
            this.server_logo = server_logo;
        }

        public void setSettlement(boolean settlement) {
            this.settlement = settlement;
        }

        public void setSettlerule(String settlerule) {
            this.settlerule = settlerule;
        }

        public void setGfpAppIntroduction(String gfpAppIntroduction) {
            this.gfpAppIntroduction = gfpAppIntroduction;
        }

        public void setGfpAppTitle(String gfpAppTitle) {
            this.gfpAppTitle = gfpAppTitle;
        }
    }
}
