/*
 * Saves and looks up a user's tomato entity over Dubbo, delegating to the base service and the
 * dao. findByUserId matches only a row whose delFlag is false.
 */
package com.ym.tlifang.service.tomato;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.tomato.UserTomatoDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.tomato.UserTomato;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = UserTomatoService.class, timeout = 30000, retries = -1)
public class UserTomatoServiceImpl extends AbstractBaseService<UserTomato, UserTomatoDao> implements UserTomatoService {

    @Override
    public UserTomato save(UserTomato userTomato) {
        return super.save(userTomato);
    }

    @Override
    public UserTomato findByUserId(Long userId) {
       return dao.findByUserIdAndDelFlagFalse(userId);
    }
}
