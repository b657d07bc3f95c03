/*
 * Spring Data repository resolving one User by mobile, by email or mobile, by id or by mongodbId;
 * each returns null when nothing matches.
 */
package com.ym.tlifang.dao.user;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.user.User;

import org.springframework.stereotype.Repository;

/**
 * findByEmailOrMobileAndAreaCode reads as email = ?1 OR (mobile = ?2 AND area_code = ?3).
 */
@Repository
public interface UserDao extends BaseDao<User> {

    /**
     * Ignores the area code, so equal mobiles under different codes make it fail.
     */
    User findByMobile(String mobile);

    User findByEmailOrMobileAndAreaCode(String email, String mobile, String areaCode);

    User findById(Long id);

    User findByMongodbId(String mongodbId);
}
