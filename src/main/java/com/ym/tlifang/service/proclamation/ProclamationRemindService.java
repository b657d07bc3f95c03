/*
 * Declares the contract for remind records that link a proclamation to users. It covers saving
 * them, listing the user ids or records for one proclamation, and finding one user's record. It
 * also pages a user's proclamations in a company by status and type, creates a proclamation
 * together with the ids of users to add, and counts per user and company.
 */
package com.ym.tlifang.service.proclamation;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.proclamation.ProclamationRemind;
import java.util.List;

/**
 * The public methods of ProclamationRemindServiceImpl, as its Dubbo callers see them.
 */
public interface ProclamationRemindService {

    ProclamationRemind save(ProclamationRemind proclamationRemind);

    List<Long> findUserIdsByProclamationId(Long proclamationId);

    List<ProclamationRemind> findByProclamationIdAndDelFlagFalse(Long proclamationId);

    ProclamationRemind findByProclamationIdAndUserIdAndDelFlagFalse(Long proclamationId, Long userId);

    /**
     * Pages Proclamation objects, not the remind records themselves.
     */
    PageInfo<Proclamation> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId, String status, String type, Integer pageNo, Integer pageSize);

    Proclamation createProclamation(Proclamation proclamation, Long[] addUserIds);

    int countByProclamations(Long userId, Long companyId);
}
