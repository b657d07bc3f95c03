/*
 * Spring Data repository for ThirdUser: it finds one live link by union id and type, and counts a
 * user's live links.
 */
package com.ym.tlifang.dao.wechat;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.wechat.ThirdUser;

import org.springframework.stereotype.Repository;

@Repository
public interface ThirdUserDao extends BaseDao<ThirdUser> {

    ThirdUser findByUnionIdAndTypeAndDelFlagFalse(String unionId, Long type);

    int countByUserIdAndDelFlagFalse(Long userId);
}
