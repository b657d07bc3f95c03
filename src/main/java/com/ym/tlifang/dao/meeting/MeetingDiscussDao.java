/*
 * Repository for discussion entries attached to a meeting, with finders that take an explicit
 * delFlag and a bulk soft delete keyed by meeting id.
 */
package com.ym.tlifang.dao.meeting;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.meeting.MeetingDiscussEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface MeetingDiscussDao extends BaseDao<MeetingDiscussEntity> {

    List<MeetingDiscussEntity> findByMeetingIdAndDelFlag(Long meetingId, Boolean delFlag);

    MeetingDiscussEntity findByIdAndDelFlag(Long id, Boolean delFlag);

    /**
     * Sets del_flag = 1 on every discussion of the meeting in one statement. clearAutomatically
     * clears the persistence context afterwards, so entities loaded earlier are not read back with
     * their old flag.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "update tlf_meeting_discuss  set del_flag = 1 where meeting_id = ?1 ", nativeQuery = true)
    void deleteMeetingDiscuss(Long meetingId);
}
