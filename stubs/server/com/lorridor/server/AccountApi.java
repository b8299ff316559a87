/*
 * Part of the API stand-in (see ApiServer): the account paths, computed from the seed's "users"
 * (userId, name, mobile, password, avatar): sign-in and sign-out sessions, SMS codes (kept in
 * "captchas": phone -> the code last issued), bound phones, nicknames, passwords and avatars.
 */
package com.lorridor.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {
    private static final int NICKNAME_MIN = 2;
    private static final int NICKNAME_MAX = 10;
    private static final int PWD_MIN = 6;

    static void register(ApiServer s) {
        final Store store = s.store;
        final Random random = new Random();
        // A bind waiting for its confirm (549): session -> the phone that another account holds.
        final Map<String, String> pendingBinds = new HashMap<>();

        // 518: phone and password open a session; the cookie travels on the app's later requests.
        s.on("1/user/login", req -> {
            String mobile = req.param("mobile", "");
            String password = req.param("password", "");
            if (mobile.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "请输入手机号");
            }
            if (password.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "请输入密码");
            }
            JsonObject user = store.find("users", "mobile", mobile);
            if (user == null || !password.equals(user.get("password").getAsString())) {
                throw new ApiException(ApiException.BAD_REQUEST, "手机号或密码错误");
            }
            JsonObject body = new JsonObject();
            body.add("userInfo", userInfo(user));
            body.addProperty("cookieKey", Store.SESSION_COOKIE);
            body.addProperty("cookieValue", store.openSession(user.get("userId").getAsString()));
            return body;
        });
        // 519: closes the session the request carries.
        s.on("1/user/logout", req -> {
            req.requireUser();
            store.closeSession(req.session());
            return new JsonObject();
        });
        // 520: issues an SMS code for the phone (the "SMS" is the code kept in the store).
        s.on("1/user/getCaptcha", req -> {
            String phone = req.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiException(ApiException.BAD_REQUEST, "手机号格式不正确");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            store.object("captchas").addProperty(phone, code);
            return new JsonObject();
        });
        // 548: binds the phone to the signed-in user once the code matches; when another account
        // holds the phone, answers with that account's name (code 1) and waits for 549.
        s.on("1/user/bindPhone", req -> {
            JsonObject user = req.requireUser();
            String phone = req.need("phone");
            String captcha = req.need("captcha");
            String pwd = req.need("pwd");
            JsonObject captchas = store.object("captchas");
            if (!captchas.has(phone) || !captchas.get(phone).getAsString().equals(captcha)) {
                throw new ApiException(ApiException.BAD_REQUEST, "验证码错误");
            }
            checkPwd(pwd);
            captchas.remove(phone);
            JsonObject holder = store.find("users", "mobile", phone);
            if (holder != null && holder != user) {
                pendingBinds.put(req.session(), phone);
                JsonObject body = new JsonObject();
                body.addProperty("name", holder.get("name").getAsString());
                return new ApiServer.Notice("该手机号已绑定其他账号", body);
            }
            user.addProperty("mobile", phone);
            user.addProperty("password", pwd);
            JsonObject body = new JsonObject();
            body.addProperty("name", "");
            return body;
        });
        // 549: moves the phone of the bind waiting on this session from its holder to this user.
        s.on("1/user/confirmChangePhone", req -> {
            JsonObject user = req.requireUser();
            String pwd = req.need("pwd");
            if (!"y".equals(req.param("isConfirm"))) {
                throw new ApiException(ApiException.BAD_REQUEST, "未确认");
            }
            String phone = pendingBinds.remove(req.session());
            if (phone == null) {
                throw new ApiException(ApiException.BAD_REQUEST, "请先获取验证码并绑定");
            }
            checkPwd(pwd);
            JsonObject holder = store.find("users", "mobile", phone);
            if (holder != null) {
                holder.addProperty("mobile", "");
            }
            user.addProperty("mobile", phone);
            user.addProperty("password", pwd);
            JsonObject body = new JsonObject();
            body.addProperty("name", user.get("name").getAsString());
            return body;
        });
        // 522: renames the signed-in user.
        s.on("1/user/changeName", req -> {
            JsonObject user = req.requireUser();
            String name = req.param("name", "").trim();
            if (name.length() < NICKNAME_MIN || name.length() > NICKNAME_MAX) {
                throw new ApiException(ApiException.BAD_REQUEST, "昵称需为2到10个字");
            }
            user.addProperty("name", name);
            return userInfo(user);
        });
        // 524: a new password, once the old one matches.
        s.on("1/user/changePassword", req -> {
            JsonObject user = req.requireUser();
            if (!req.param("oldPassword", "").equals(user.get("password").getAsString())) {
                throw new ApiException(ApiException.BAD_REQUEST, "原密码错误");
            }
            String newPassword = req.param("newPassword", "");
            checkPwd(newPassword);
            user.addProperty("password", newPassword);
            return new JsonObject();
        });
        // 523 (the upload host's 1/user/changeAvatar): the uploaded picture becomes the avatar.
        s.on("1/user/changeAvatar", req -> {
            JsonObject user = req.requireUser();
            byte[] picture = req.file("avatar");
            if (picture == null || picture.length == 0) {
                throw new ApiException(ApiException.BAD_REQUEST, "请选择图片");
            }
            user.addProperty("avatar", "${server}/img/avatar/" + user.get("userId").getAsString() + "_"
                    + store.newId() + ".png");
            user.addProperty("avatarBytes", picture.length);
            return userInfo(user);
        });
    }

    private static void checkPwd(String pwd) throws ApiException {
        if (pwd.length() < PWD_MIN) {
            throw new ApiException(ApiException.BAD_REQUEST, "密码不能少于6位");
        }
    }

    /**
     * The user as the app's UserInfo reads them (no password).
     */
    static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.get("userId").getAsString());
        info.addProperty("name", user.get("name").getAsString());
        info.addProperty("avatar", user.get("avatar").getAsString());
        info.addProperty("mobile", user.get("mobile").getAsString());
        return info;
    }
}
