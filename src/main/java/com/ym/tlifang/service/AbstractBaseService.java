package com.ym.tlifang.service;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

/**
 * The base of every service implementation: its DAO, and the save and paged search they share.
 * Transactional, so that the DAOs' modifying queries run inside a transaction.
 */
@Transactional
public abstract class AbstractBaseService<T extends BaseEntity, D extends BaseDao<T>> {

    @Autowired
    protected D dao;

    public T save(T entity) {
        return dao.save(entity);
    }

    public Page<T> findAll(Specification<T> specification, Pageable pageable) {
        return dao.findAll(specification, pageable);
    }
}
