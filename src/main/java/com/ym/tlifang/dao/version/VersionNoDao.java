package com.ym.tlifang.dao.version;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.version.VersionNo;

import org.springframework.stereotype.Repository;

/**
 * The newest (highest id) released, not deleted version of a platform type.
 */
@Repository
public interface VersionNoDao extends BaseDao<VersionNo> {

    VersionNo findFirstByTypeAndStateTrueAndDelFlagFalseOrderByIdDesc(int type);
}
