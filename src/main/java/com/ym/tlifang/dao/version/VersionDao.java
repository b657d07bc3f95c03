/*
 * Spring Data repository fetching a VersionLevel by id; it returns null when the row is missing or
 * deleted.
 */
package com.ym.tlifang.dao.version;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.version.VersionLevel;

import org.springframework.stereotype.Repository;

@Repository
public interface VersionDao extends BaseDao<VersionLevel> {

    VersionLevel findByIdAndDelFlagFalse(Long id);
}
