/*
 * Loads proclamations by id, optionally also requiring the given promulgator, and with or without
 * the delFlag filter.
 */
package com.ym.tlifang.dao.proclamation;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.proclamation.Proclamation;

import org.springframework.stereotype.Repository;

@Repository
public interface ProclamationDao extends BaseDao<Proclamation>{

    public Proclamation findByIdAndPromulgatorIdAndDelFlagFalse(Long proclamationId, Long promulgatorId);

    public Proclamation findByIdAndDelFlagFalse(Long proclamationId);

    /**
     * Has no delFlag condition, so soft-deleted proclamations are returned too.
     */
    public Proclamation findById(Long proclamationId);

}
