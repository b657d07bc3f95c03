/*
 * Looks up the undeleted dictionary entries of one type through a derived query.
 */
package com.ym.tlifang.dao.system;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.system.Dictionary;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface DictionaryDao extends BaseDao<Dictionary>{

    List<Dictionary> findByTypeAndDelFlagFalse(String type);
}
