/*
 * Reads a user's notices: keyword search pages, unread lists and counts. It also marks one notice
 * as looked with a native update.
 */
package com.ym.tlifang.dao.system;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.system.Notice;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface NoticeDao extends BaseDao<Notice>{
    /**
     * The keyword is used in LIKE as given, so the caller adds % around it for a substring search.
     */
    Page<Notice> findByUserIdAndContentLikeAndDelFlagFalseOrderByCreateDateDesc(Long userId, String keyword, Pageable pageable);

    /**
     * Unlike the enclosure updates, this one does not clear the persistence context. A Notice
     * already loaded in the same context keeps its old looked value.
     */
    @Modifying
    @Query(value = "update tlf_notice t set t.looked = TRUE where t.id = ?1",nativeQuery = true)
    void updateLooked(Long id);

    List<Notice> findByUserIdAndLookedFalseAndDelFlagFalse(Long userId);

    /**
     * Has no delFlag condition, so it also returns deleted notices raised by the originator.
     */
    List<Notice> findByOriginatorTypeAndOriginatorId(String originatorType, Long originatorId);

    //统计未查看过的消息数量
    @Query(value = "SELECT count(t.id) FROM tlf_notice t where t.user_id = ?1 AND t.del_flag = 0 AND t.looked = 0",nativeQuery = true)
    Integer countByUserIdAndLookedFalseAndDelFlagFalse(Long userId);

    /**
     * looked is a parameter, so the same query pages either read or unread notices.
     */
    Page<Notice> findByUserIdAndLookedAndContentLikeAndDelFlagFalseOrderByCreateDateDesc(Long userId, Boolean looked, String keyword, Pageable pageable);
}
