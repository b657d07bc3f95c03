package com.ym.tlifang.service.meeting;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.meeting.MeetingRoomEntity;
import java.util.List;

/**
 * The public methods of MeetingRoomServiceImpl, as its Dubbo callers see them.
 */
public interface MeetingRoomService {

    List<MeetingRoomEntity> findMeetingRooms(Long companyId);

    MeetingRoomEntity saveMeetingRoom(MeetingRoomEntity meetingRoomEntity);

    ResultModel deleteMeetingRoom(Long meetingRoomId, String languageType);
}
