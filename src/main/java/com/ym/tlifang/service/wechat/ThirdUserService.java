package com.ym.tlifang.service.wechat;

import com.ym.tlifang.wechat.ThirdUser;

/**
 * The public methods of ThirdUserServiceImpl, as its Dubbo callers see them.
 */
public interface ThirdUserService {

    ThirdUser save(ThirdUser thirdUser);

    ThirdUser findByUnionIdAndTypeAndDelFlagFalse(String unionId, Long type);

    Boolean countByUserIdAndDelFlagFalse(Long userId);
}
