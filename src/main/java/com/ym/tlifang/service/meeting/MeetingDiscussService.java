package com.ym.tlifang.service.meeting;

import com.ym.tlifang.meeting.MeetingDiscussEntity;
import java.util.List;
import java.util.Map;

/**
 * The public methods of MeetingDiscussServiceImpl, as its Dubbo callers see them.
 */
public interface MeetingDiscussService {

    MeetingDiscussEntity save(MeetingDiscussEntity entity);

    List<Map<String, Object>> findByMeetingId(Long meetingId);

    void deleteMeetingDiscuss(Long id);
}
