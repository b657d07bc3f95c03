/*
 * Declares the remote operations on attachments (EnclosureEntity): lookups by (keyId, type), id or
 * mongodbId, two save methods, deletes, re-keying an attachment and a check on duplicate names.
 */
package com.ym.tlifang.service.system;

import com.ym.tlifang.system.EnclosureEntity;
import java.util.List;
import java.util.Map;

/**
 * The public methods of EnclosureServiceImpl, as its Dubbo callers see them.
 */
public interface EnclosureService {

    /**
     * Returns each attachment as a map of string keys to values, while findAppendix takes the same
     * (keyId, type) pair and returns entities.
     */
    List<Map<String, Object>> findByKeyIdAndType(Long keyId, String type);

    EnclosureEntity saveEnclosure(EnclosureEntity enclosureEntity);

    /**
     * Takes the acting userId as well as the attachment id.
     */
    void deleteEnclosure(Long id, Long userId);

    EnclosureEntity findById(Long id);

    List<EnclosureEntity> findAppendix(Long keyId, String type);

    EnclosureEntity save(EnclosureEntity entity);

    EnclosureEntity findByMongodbId(String mongodbId);

    void updateEnclosureKeyIdByAttendanceOutsideId(Long enclosureId, Long attendanceOutsideId);

    void deleteMeetingEnclosure(Long meetingId);

    /**
     * Answers with a String rather than a boolean; it is keyed by type, keyId, creator and file
     * name.
     */
    String repeatAttachmentCheck(String type, Long keyId, Long createBy, String name);
}
