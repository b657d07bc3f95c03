package com.ym.tlifang.service.user;

import com.ym.tlifang.user.LoginRecord;

/**
 * The public methods of LoginRecordServiceImpl, as its Dubbo callers see them.
 */
public interface LoginRecordService {

    LoginRecord save(LoginRecord loginRecord);
}
