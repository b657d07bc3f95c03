/*
 * Spring Data repository whose method names define every query on WorkReport. Each one skips
 * deleted rows, and each paged one sorts newest first by createDate, with the Pageable giving page
 * and size.
 */
package com.ym.tlifang.dao.workreport;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.workreport.WorkReport;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public interface WorkReportDao extends BaseDao<WorkReport> {

    List<WorkReport> findByDetailIdAndReceiveTypeFalseAndDelFlagFalse(Long detailId);

    Page<WorkReport> findByCompanyIdAndReceiveIdAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Long receiveId, Pageable pageable);

    Page<WorkReport> findByCompanyIdAndSendIdAndSendOutTrueAndReceiveTypeTrueAndTabTrueAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Long sendId, Pageable pageable);

    Page<WorkReport> findByCompanyIdAndSendIdAndSendOutFalseAndReceiveTypeTrueAndTabTrueAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Long sendId, Pageable pageable);

    /**
     * Because looked is a Boolean object, passing null matches rows where looked is null, not rows
     * of either value.
     */
    Page<WorkReport> findByCompanyIdAndReceiveIdAndLookedAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Long receiveId, Boolean looked, Pageable pageable);

    Page<WorkReport> findByCompanyIdAndReceiveIdAndReceiveTypeFalseAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Long receiveId, Pageable pageable);

    /**
     * Single-result query: more than one match for the detail raises an error instead of picking
     * one.
     */
    WorkReport findByDetailIdAndReceiveTypeTrueAndTabTrueAndDelFlagFalse(Long detailId);

    WorkReport findByIdAndDelFlagFalse(Long id);

    /**
     * Counts the live reports a receiver has in the company with sendOut true and looked false.
     */
    int countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(Long companyId, Long receiveId);

    List<WorkReport> findByDetailIdAndReceiveTypeTrueAndTabFalseAndStatusNullAndDelFlagFalse(Long detailId);

    /**
     * Uses the filter of the query above without its tab condition, so its result includes those
     * rows.
     */
    List<WorkReport> findByDetailIdAndStatusNullAndReceiveTypeTrueAndDelFlagFalse(Long detailId);

    /**
     * Returns the live reports among the given ids in no set order; ids without a live row are
     * simply absent.
     */
    List<WorkReport> findByIdInAndDelFlagFalse(List<Long> ids);
}
