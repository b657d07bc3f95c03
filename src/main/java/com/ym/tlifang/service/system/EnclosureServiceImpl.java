/*
 * Stores attachment records tied to a business object by keyId and type, and serves them back.
 * Most finders and deleteEnclosure pass a delFlag of false, so soft-deleted rows drop out of those
 * results. findByKeyIdAndType adds the creator's name and avatar to each record.
 * repeatAttachmentCheck derives a numbered name when the same creator already has attachments with
 * the same base name.
 */
package com.ym.tlifang.service.system;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.system.EnclosureDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.system.EnclosureEntity;
import com.ym.tlifang.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = EnclosureService.class, timeout = 30000, retries = -1)
public class EnclosureServiceImpl extends AbstractBaseService<EnclosureEntity, EnclosureDao> implements EnclosureService {

    @Autowired
    UserService userService;

    @Override
    public List<Map<String, Object>> findByKeyIdAndType(Long keyId, String type) {
        // Each attachment triggers its own user lookup. createBy must resolve to an existing user,
        // because the name and avatar are read from the result.
        List<EnclosureEntity> enclosureLists = dao.findByKeyIdAndTypeAndDelFlag(keyId, type, false);
        List<Map<String, Object>> mapList = new ArrayList<>();
        for (EnclosureEntity entity : enclosureLists) {
            Map<String, Object> map = new HashMap<>();
            User user = userService.findById(entity.getCreateBy());
            map.put("enclosureInfo", entity);
            map.put("createByName", user.getName());
            map.put("createByAvatar", user.getAvatar());
            mapList.add(map);
        }
        return mapList;
    }

    @Override
    public EnclosureEntity saveEnclosure(EnclosureEntity enclosureEntity) {
        return dao.save(enclosureEntity);
    }

    /**
     * Deletion is soft: the row stays with delFlag set, and the finders that filter on delFlag
     * false no longer return it. Only an attachment not yet deleted is found here; any other id
     * changes nothing.
     */
    public void deleteEnclosure(Long id, Long userId) {
        EnclosureEntity entity = dao.findByIdAndDelFlag(id, false);
        if (entity == null) {
            return;
        }
        entity.setDelFlag(true);
        entity.setUpdateBy(userId);
        dao.save(entity);
    }

    @Override
    public EnclosureEntity findById(Long id) {
        return dao.findByIdAndDelFlag(id, false);
    }

    @Override
    public List<EnclosureEntity> findAppendix(Long keyId, String type) {
        return dao.findByKeyIdAndTypeAndDelFlag(keyId, type, false);
    }

    @Override
    public EnclosureEntity save(EnclosureEntity entity) {
        return super.save(entity);
    }

    public EnclosureEntity findByMongodbId(String mongodbId) {
        // Unlike the other finders, this one passes no delFlag condition to the dao.
        return dao.findByMongodbId(mongodbId);
    }

    /**
     * @Description:考勤外勤保存后更新附件对象对应业务主题id
     */
    public void updateEnclosureKeyIdByAttendanceOutsideId(Long enclosureId, Long attendanceOutsideId) {
        dao.updateEnclosureKeyIdByAttendanceOutsideId(enclosureId, attendanceOutsideId);
    }

    @Override
    public void deleteMeetingEnclosure(Long meetingId) {
        dao.deleteMeetingEnclosure(meetingId);
    }

    /**
     * @Description:检查同名附件，存在时返回带序号的文件名
     * @Param:type-类型
     * keyId-id
     * createBy-创建者id
     */
    public String repeatAttachmentCheck(String type, Long keyId, Long createBy, String name) {
        //获取主文件名
        String baseName = name.indexOf(".") < 0 ? name : name.substring(0, name.indexOf("."));
        //获取同名文件个数
        Integer attachCount = dao.countNameByTypeAndKeyIdAndCreateByAndDelFlagFalseAndNameLike(type, keyId, createBy, baseName + "%");
        //判断同名文件个数
        if (attachCount > 0) {
            // The base name ends at the first dot and the extension starts at the last dot. For
            // example, "report.v2.pdf" with 2 existing names like "report%" becomes
            // "report(2).pdf". A name without a dot gets no extension appended.
            return baseName + "(" + attachCount + ")" + (name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".")));
        }
        // With no name matching the base-name pattern, the original name is returned unchanged.
        return name;
    }
}
