/*
 * Spring Data repository for LoginRecord, exposing only the operations inherited from BaseDao.
 */
package com.ym.tlifang.dao.user;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.user.LoginRecord;

import org.springframework.stereotype.Repository;

@Repository
public interface LoginRecordDao extends BaseDao<LoginRecord> {
}
