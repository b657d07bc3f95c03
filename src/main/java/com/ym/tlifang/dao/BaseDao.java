/*
 * Generic base for the entity DAOs, giving CRUD, paging and Specification queries on Long ids.
 * @NoRepositoryBean keeps Spring from instantiating it.
 */
package com.ym.tlifang.dao;

import com.ym.tlifang.BaseEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseDao<T extends BaseEntity> extends JpaRepository<T, Long>, JpaSpecificationExecutor<T> {
    
}
