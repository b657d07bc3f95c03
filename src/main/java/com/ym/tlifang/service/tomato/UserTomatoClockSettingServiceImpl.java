/*
 * Serves a user's tomato clock setting over Dubbo. Save is passed up to the base service, and
 * lookups fall back to a shared default row.
 */
package com.ym.tlifang.service.tomato;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.tomato.UserTomatoClockSettingDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.tomato.UserTomatoClockSetting;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = UserTomatoClockSettingService.class, timeout = 30000, retries = -1)
public class UserTomatoClockSettingServiceImpl extends AbstractBaseService<UserTomatoClockSetting, UserTomatoClockSettingDao> implements UserTomatoClockSettingService {

    @Override
    public UserTomatoClockSetting save(UserTomatoClockSetting userTomatoClockSetting) {
        return super.save(userTomatoClockSetting);
    }

    @Override
    public UserTomatoClockSetting findByUserId(Long userId) {
        UserTomatoClockSetting setting = dao.findByUserIdAndDelFlagFalse(userId);
        // When the user has no live row, the lookup falls back to the row whose userId is null, so
        // callers get a default setting. The result is still null if that default row is missing
        // too.
        if(null == setting){
            setting = dao.findByUserIdIsNullAndDelFlagFalse();
        }
        return setting;
    }
}
