/*
 * Queries the reminder rows that link proclamations to users, and through them the proclamations
 * themselves, for one user within one company. The JPQL queries select bean.proclamation, so
 * callers page over proclamations rather than reminder rows. The native count reads both tables
 * directly in SQL.
 */
package com.ym.tlifang.dao.proclamation;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.proclamation.ProclamationRemind;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProclamationRemindDao extends BaseDao<ProclamationRemind>{


    /**
     * Projects only user ids, for callers that need the recipients of one proclamation without
     * loading reminder entities.
     */
    @Query("select bean.userId from ProclamationRemind bean where bean.proclamationId = ?1 and bean.delFlag = false")
    public List<Long> findUserIdsByProclamationId(Long proclamationId);


    public List<ProclamationRemind> findByProclamationIdAndDelFlagFalse(Long proclamationId);

    public ProclamationRemind findByProclamationIdAndUserIdAndDelFlagFalse(Long proclamationId, Long userId);

    /**
     * Yields a proclamation once per matching live reminder for this user, filtered on the
     * proclamation's company, status and type and sorted by the proclamation's creation date,
     * newest first.
     */
    @Query("select bean.proclamation from ProclamationRemind bean " +
             " where bean.userId = ?1 and bean.proclamation.companyId = ?2 and bean.proclamation.status = ?3 and bean.proclamation.type = ?4 and bean.delFlag = false " +
            "order by bean.proclamation.createDate desc")
    public Page<Proclamation> findByUserIdAndCompanyIdAndStatusAndTypeAndDelFlagFalse(Long userId, Long companyId, String status, String type, Pageable pageable);

    /**
     * Matches the type-filtered query above but drops the type condition, so proclamations of
     * every type are listed.
     */
    @Query("select bean.proclamation from ProclamationRemind bean " +
            " where bean.userId = ?1 and bean.proclamation.companyId = ?2 and bean.proclamation.status = ?3 and bean.delFlag = false " +
            "order by bean.proclamation.createDate desc")
    public Page<Proclamation> findByUserIdAndCompanyIdAndStatusAndTypeAllAndDelFlagFalse(Long userId, Long companyId, String status,  Pageable pageable);

    /**
     * Reads Proclamation directly and matches promulgatorId, so it returns what the user issued
     * rather than what they were reminded of.
     */
    @Query("select bean from Proclamation bean " +
            " where bean.promulgatorId = ?1 and bean.companyId = ?2 and bean.status = ?3 and bean.delFlag = false " +
            "order by bean.createDate desc")
    public Page<Proclamation> findByUserIdAndCompanyIdAndStatusAndDelFlagFalse(Long userId, Long companyId, String status,  Pageable pageable);

    /**
     * Counts, in SQL, the user's reminders whose own status is 0 on proclamations in the company
     * with status 1, ignoring soft-deleted rows on both sides. The result comes back as an int.
     */
    @Query(value ="select count(p.id) from tlf_proclamation_remind r inner join tlf_proclamation p on r.proclamation_id = p.id where r.user_id = ?1 and r.status = 0 and p.company_id = ?2 and p.status = 1 and p.del_flag = 0 and r.del_flag = 0",nativeQuery = true)
    public int countByProclamations(Long userId, Long companyId);

}
