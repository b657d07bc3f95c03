package com.ym.tlifang.user;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.util.PasswordEncoder;

/** Makes the users the user-area tests log in with. */
public abstract class UserTestBase extends BaseTest {

    protected static final String SALT = "PASSWORD_SALT_PLACEHOLDER";

    /** Saves, through UserService, a user with a unique mobile and email, the given password and area code. */
    protected User newUser(String password, String areaCode) {
        String n = unique("");
        User user = new User();
        user.setName("u" + n);
        user.setAvatar("http://127.0.0.1/a" + n + ".png");
        user.setMobile("1" + n);
        user.setEmail("u" + n + "@example.com");
        user.setAreaCode(areaCode);
        user.setPassword(PasswordEncoder.encrypt(password, SALT));
        user.setMongodbId("m" + n);
        return dubbo(UserService.class).save(user);
    }
}
