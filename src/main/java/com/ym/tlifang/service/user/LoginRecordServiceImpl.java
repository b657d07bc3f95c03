/*
 * Publishes login-record persistence as a Dubbo service. Its save only hands the entity to the
 * base class, and UserServiceImpl calls it to log each successful login.
 */
package com.ym.tlifang.service.user;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.user.LoginRecordDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.user.LoginRecord;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = LoginRecordService.class,timeout = 30000,retries = -1)
public class LoginRecordServiceImpl extends AbstractBaseService<LoginRecord, LoginRecordDao> implements LoginRecordService {

    @Override
    public LoginRecord save(LoginRecord loginRecord) {
        return super.save(loginRecord);
    }
}
