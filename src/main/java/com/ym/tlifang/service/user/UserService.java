/*
 * Declares the remote operations on users: lookups by mobile, account, id or mongodbId, saving, a
 * per-company query, login, syncing a user to Wecloud, and SMS code checks.
 */
package com.ym.tlifang.service.user;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.model.user.LoginModel;
import com.ym.tlifang.user.User;
import com.ym.tlifang.wechat.ThirdUser;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The public methods of UserServiceImpl, as its Dubbo callers see them.
 */
public interface UserService {

    User findByMobile(String mobile);

    User save(User entity);

    /**
     * account may be an email or a mobile number; areaCode goes with the mobile case.
     */
    User findByEmailOrMobile(String account,String areaCode);

    User findById(Long userId);

    User findOne(Long userId);

    User findByMongodbId(String mongodbId);

    List<Map> queryThings(User user, Long companyId);

    /**
     * Takes the login form, an optional third-party identity, the platform, the client IP and a
     * push token, and declares IOException.
     */
    ResultModel loginUser(LoginModel loginModel, ThirdUser thirdUser, String platform, String loginIp,String pushToken,String languageType) throws IOException;

    Boolean registerUserToWecloud(User user);

    Boolean syncUserToWecloud(User user);

    /**
     * type is an Integer that selects which kind of SMS code is checked.
     */
    ResultModel checkSmsCode(String smsCode, Integer type, String mobile,String languageType);
}
