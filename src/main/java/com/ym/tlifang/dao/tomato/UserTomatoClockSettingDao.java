package com.ym.tlifang.dao.tomato;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.tomato.UserTomatoClockSetting;

import org.springframework.stereotype.Repository;

@Repository
public interface UserTomatoClockSettingDao extends BaseDao<UserTomatoClockSetting> {

    UserTomatoClockSetting findByUserIdAndDelFlagFalse(Long userId);

    /**
     * The default setting: the live row with no user.
     */
    UserTomatoClockSetting findByUserIdIsNullAndDelFlagFalse();
}
