package com.ym.tlifang.service.tomato;

import com.ym.tlifang.tomato.UserTomatoClockSetting;

/**
 * The public methods of UserTomatoClockSettingServiceImpl, as its Dubbo callers see them.
 */
public interface UserTomatoClockSettingService {

    UserTomatoClockSetting save(UserTomatoClockSetting userTomatoClockSetting);

    UserTomatoClockSetting findByUserId(Long userId);
}
