/*
 * Spring Data repository finding a user's live UserTomato; it returns null when none exists and
 * fails if several match.
 */
package com.ym.tlifang.dao.tomato;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.tomato.UserTomato;

import org.springframework.stereotype.Repository;

@Repository
public interface UserTomatoDao extends BaseDao<UserTomato> {

    UserTomato findByUserIdAndDelFlagFalse(Long userId);
}
