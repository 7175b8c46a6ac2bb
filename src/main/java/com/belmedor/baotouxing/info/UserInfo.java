package com.belmedor.baotouxing.info;

/**
 * The user server's answer to action=user (read with Gson). The names are those of the
 * updateuser form fields, plus integral (points) and headpic (head picture address).
 */
public class UserInfo {
    private String user_phone;
    private String user_email;
    private String user_firstname;
    private String nickname;
    private String description;
    private String age;
    private String sex;
    private String idcard;
    private int integral;
    private String headpic;

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_firstname() {
        return user_firstname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getIdcard() {
        return idcard;
    }

    public int getIntegral() {
        return integral;
    }

    public String getHeadpic() {
        return headpic;
    }
}
