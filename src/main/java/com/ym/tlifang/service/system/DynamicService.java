/*
 * Declares the remote operations on activity-feed entries (DynamicEntity): saving from a prepared
 * entity or from separate fields, and paged reads by parent, originator, user, company or task.
 * Most read methods take a languageType next to the paging values.
 */
package com.ym.tlifang.service.system;

import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.model.sys.DynamicModel;
import com.ym.tlifang.system.DynamicEntity;

/**
 * The public methods of DynamicServiceImpl, as its Dubbo callers see them.
 */
public interface DynamicService {

    DynamicEntity saveSendDynamic(DynamicEntity dynamicEntity);

    /**
     * Parent type, originator type and action arrive as Constants enums, while DynamicEntity
     * stores all three as Strings, so they must be turned into strings before the entity is built.
     */
    DynamicEntity saveDynamic(Long userId, Constants.DynamicParentType parentType, Long parentTypeId, Constants.DynamicOriginatorType originatorType, Long originatorId, String content, Constants.DynamicActionType action, String contentEnglish);

    DynamicEntity saveUserDynamic(DynamicEntity dynamicEntity);

    /**
     * The read side takes parentType as a plain String, unlike the enum the save methods take.
     */
    PageInfo findByParentTypeAndParentTypeId(Long userId, String parentType, Long parentTypeId, Integer pageNo, Integer pageSize, String languageType);

    PageInfo findByParentTypeAndParentTypeIdAndOriginatorType(Long userId, String parentType, Long parentTypeId, String originatorType, Integer pageNo, Integer pageSize, String languageType);

    PageInfo findByUserId(Long userId, Integer pageNo, Integer pageSize);

    PageInfo findByUserIdAndCompanyId(Long userId, Long companyId, Integer pageNo, Integer pageSize, String languageType);

    PageInfo findByUserIdAndCompanyIdAndProject(Long userId, Long companyId, Integer pageNo, Integer pageSize, String languageType);

    /**
     * findByTaskId is the only read method whose page declares its element type (DynamicModel);
     * the other page methods return a raw PageInfo.
     */
    PageInfo<DynamicModel> findByTaskId(Long taskId, Integer pageNo, Integer pageSize, String languageType);

    /**
     * Same parameters as saveDynamic plus remark, placed before contentEnglish; remark is the one
     * DynamicEntity field the entity's constructor does not set.
     */
    DynamicEntity saveTaskDynamic(Long userId, Constants.DynamicParentType parentType, Long parentTypeId, Constants.DynamicOriginatorType originatorType, Long originatorId, String content, Constants.DynamicActionType action, String remark, String contentEnglish);
}
