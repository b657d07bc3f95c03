/*
 * Reads activity-feed entries from tlf_dynamic, each attached to a parent by parentType and
 * parentTypeId. Native queries build a user's feed within a company from two sources: entries of
 * projects the user belongs to (parent_type 2) and entries of the company itself (parent_type 1).
 * Each list query has a count query for paging. Every query has an English twin that adds
 * "content_english is not null", so it returns only entries with English content. Task feeds
 * (parent_type 3) use JPQL that also matches entries whose originator is the task.
 */
package com.ym.tlifang.dao.system;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.system.DynamicEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DynamicDao extends BaseDao<DynamicEntity> {
    /**
     * delFlag is a parameter here, not fixed to false, so the caller chooses deleted or undeleted
     * entries.
     */
    List<DynamicEntity> findByParentTypeAndParentTypeIdAndDelFlag(String parentType, Long parentTypeId, Boolean flag);

    Page<DynamicEntity> findByParentTypeAndParentTypeIdAndDelFlagOrderByCreateDateDesc(String parentType, Long parentTypeId, Boolean flag, Pageable pageable);

    Page<DynamicEntity> findByParentTypeAndParentTypeIdAndContentEnglishNotNullAndDelFlagOrderByCreateDateDesc(String parentType, Long parentTypeId, Boolean flag, Pageable pageable);

    /**
     * The type argument is used in LIKE, so any wildcards in it take effect.
     */
    Page<DynamicEntity> findByParentTypeAndParentTypeIdAndOriginatorTypeLikeAndDelFlagOrderByCreateDateDesc(String parentType, Long parentTypeId, String type, Boolean flag, Pageable pageable);

    Page<DynamicEntity> findByParentTypeAndParentTypeIdAndOriginatorTypeLikeAndDelFlagAndContentEnglishNotNullOrderByCreateDateDesc(String parentType, Long parentTypeId, String type, Boolean flag, Pageable pageable);

    Page<DynamicEntity> findByUserIdAndDelFlagFalseOrderByCreateDateDesc(Long userId, Pageable pageable);

    List<DynamicEntity> findByParentTypeInAndParentTypeIdAndDelFlagFalseOrderByCreateDateDesc(String parentType, Long parentTypeId);

    /**
     * The union merges the user's project entries with the company's own entries. Because it is
     * UNION, not UNION ALL, duplicate rows are dropped. The outer query then sorts the merged set
     * by create_date. LIMIT ?3,?4 is MySQL offset-then-count syntax, so page 3 with size 20 passes
     * offset 40 and limit 20. Project membership comes from tlf_project_user, limited to the same
     * company.
     */
    @Query(value = "select * from(" +
            " select*" +
            " from tlf_dynamic d where d.parent_type = 2 and d.parent_type_id IN(" +
            " select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " union" +
            " select * from tlf_dynamic d where d.parent_type = 1 and d.parent_type_id = ?2" +
            " ) a ORDER BY create_date desc limit ?3,?4", nativeQuery = true)
    List<DynamicEntity> findByUserIdAndCompanyIdAll(Long userId, Long companyId, Integer offset, Integer limit);

    /**
     * Same as the query above, but both halves require content_english to be present.
     */
    @Query(value = "select * from(" +
            " select*" +
            " from tlf_dynamic d where d.parent_type = 2 AND d.content_english is not NULL and d.parent_type_id IN(" +
            " select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " union" +
            " select * from tlf_dynamic d where d.parent_type = 1 and d.parent_type_id = ?2 AND d.content_english is not NULL" +
            " ) a ORDER BY create_date desc limit ?3,?4", nativeQuery = true)
    List<DynamicEntity> findByUserIdAndCompanyIdAllEnglish(Long userId, Long companyId, Integer offset, Integer limit);

    /**
     * Counts the same union as findByUserIdAndCompanyIdAll, without ordering or limit. Its filters
     * must stay identical to that query, or page totals will not match page contents.
     */
    @Query(value = "select count(*) from(" +
            " select*" +
            " from tlf_dynamic d where d.parent_type = 2 and d.parent_type_id IN(" +
            " select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " union" +
            " select * from tlf_dynamic d where d.parent_type = 1 and d.parent_type_id = ?2" +
            " ) a " , nativeQuery = true)
    int findByUserIdAndCompanyIdAllCount(Long userId, Long companyId);


    /**
     * Counts the set behind findByUserIdAndCompanyIdAllEnglish, and must keep the same filters as
     * that query.
     */
    @Query(value = "select count(*) from(" +
            " select*" +
            " from tlf_dynamic d where d.parent_type = 2 AND d.content_english is not NULL and d.parent_type_id IN(" +
            " select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " union" +
            " select * from tlf_dynamic d where d.parent_type = 1 and d.parent_type_id = ?2 AND d.content_english is not NULL" +
            ") a " , nativeQuery = true)
    int findByUserIdAndCompanyIdAllCountEnglish(Long userId, Long companyId);

    /**
     * Project-only variant: company entries are left out, and offset and limit work as in the
     * union query.
     */
    @Query(value = "select * from(" +
            "            select*" +
            " from tlf_dynamic d where d.parent_type = 2 and d.parent_type_id IN(" +
            "             select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " ) a ORDER BY create_date desc limit ?3,?4", nativeQuery = true)
    List<DynamicEntity> findByUserIdAndCompanyIdAndProject(Long userId, Long companyId, Integer offset, Integer limit);

    @Query(value = "select * from(" +
            "            select*" +
            " from tlf_dynamic d where d.parent_type = 2 AND d.content_english is not NULL and d.parent_type_id IN(" +
            "             select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            " ) a ORDER BY create_date desc limit ?3,?4", nativeQuery = true)
    List<DynamicEntity> findByUserIdAndCompanyIdAndProjectEnglish(Long userId, Long companyId, Integer offset, Integer limit);

    /**
     * Gives the total for the project-only list, with the same membership filter.
     */
    @Query(value = "select count(*) from(" +
            "            select*" +
            " from tlf_dynamic d where d.parent_type = 2 and d.parent_type_id IN(" +
            "            select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            ") a" , nativeQuery = true)
    int findByUserIdAndCompanyIdAndProjectCount(Long userId, Long companyId);

    @Query(value = "select count(*) from(" +
            "            select*" +
            " from tlf_dynamic d where d.parent_type = 2 AND d.content_english is not NULL and d.parent_type_id IN(" +
            "            select pu.project_id from tlf_project_user pu where pu.user_id = ?1 and pu.company_id = ?2)" +
            ") a" , nativeQuery = true)
    int findByUserIdAndCompanyIdAndProjectCountEnglish(Long userId, Long companyId);

    /**
     * Returns entries attached directly to the task or originated by it, keeping only those with a
     * remark, newest first. originatorId is a primitive long, so a null Long passed to it fails on
     * unboxing.
     */
    @Query("select bean from DynamicEntity bean where ((bean .parentType = 3 and bean.parentTypeId = ?1 ) or (bean.originatorType = 'task' and bean.originatorId = ?2))" +
            "  and bean.remark is not null ORDER BY bean.createDate DESC")
    Page<DynamicEntity> findTaskDynamic(Long taskId, long originatorId, Pageable pageable);

    /**
     * English twin of findTaskDynamic, which also requires contentEnglish.
     */
    @Query("select bean from DynamicEntity bean where ((bean .parentType = 3 and bean.parentTypeId = ?1 ) or (bean.originatorType = 'task' and bean.originatorId = ?2))" +
            "  and bean.remark is not null and bean.contentEnglish is not null ORDER BY bean.createDate DESC")
    Page<DynamicEntity> findTaskDynamicEnglish(Long taskId, long originatorId, Pageable pageable);
}
