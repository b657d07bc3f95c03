/*
 * Stores and manages file records in a folder tree: it adds, renames, updates, moves and
 * soft-deletes files and folders, checking the user's power record on a root folder. Each folder
 * stores its ancestry as a comma-delimited parentIds string such as ",1,5,". inRoot and the
 * findByParentIdsLike("%,id,%") queries depend on that format, and every move rewrites the string
 * on each descendant. Deletes set delFlag instead of removing rows. Name clashes on move are
 * resolved by rechristen against a name list loaded once per batch. Renames also rename the stored
 * object in Qiniu or Amazon storage, chosen by the file's bucket.
 */
package com.ym.tlifang.service.file;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.file.FileDao;
import com.ym.tlifang.file.FileEntity;
import com.ym.tlifang.file.FileFolderEntity;
import com.ym.tlifang.file.FileFolderPowerEntity;
import com.ym.tlifang.model.file.NewMoveFileAndFolderModel;
import com.ym.tlifang.model.file.UpdateFileNameModel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyMemberInfoService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.service.system.DynamicService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.AmazonStorageUtil;
import com.ym.tlifang.util.QiNiuUtil;
import com.ym.tlifang.util.qiniu.QiNiuConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean and also exported as the Dubbo provider of FileService, with a 30000
 * ms call timeout.
 */
@Component
@Service(interfaceClass = FileService.class, timeout = 30000, retries = -1)
public class FileServiceImpl extends AbstractBaseService<FileEntity, FileDao> implements FileService {
    /**
     * Used only to log exception messages, at info level, in the two move methods.
     */
    Logger logger = LoggerFactory.getLogger(FileServiceImpl.class);
    //文件夹服务
    @Autowired
    private FileFolderService fileFolderService;
    //动态服务
    @Autowired
    private DynamicService dynamicService;
    //用户服务
    @Autowired
    private UserService userService;
    //配置信息
    @Autowired
    private QiNiuConfig qiNiuConfig;
    //团队关系服务
    @Autowired
    private CompanyMemberInfoService memberInfoService;
    //项目与用户服务
    @Autowired
    private ProjectUserService projectUserService;
    //文件夹权限服务
    @Autowired
    private FileFolderPowerService fileFolderPowerService;
    //项目服务
    @Autowired
    private ProjectService projectService;


    /**
     * Persists through the dao, then loads the user named by updateBy and attaches their name, id
     * and avatar as updateByMap, so callers get the updater's display data with the saved record.
     * updateBy must name an existing user, because the returned User is dereferenced without a
     * null check.
     */
    public FileEntity sava(FileEntity entity) {
        entity = dao.save(entity);//保存
        User updateUser = userService.findById(entity.getUpdateBy());//获取修改者
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("name", updateUser.getName());
        userMap.put("id", updateUser.getId());
        userMap.put("avatar", updateUser.getAvatar());
        entity.setUpdateByMap(userMap);
        return entity;
    }

    @Override
    public List<Object> findByFolderIdObject(Long folderId, Long userId, Long rootParentId) {
        return dao.findByFolderIdObject(folderId, userId, rootParentId);
    }

    public FileEntity findByNameAndFolderId(String name, Long folderId) {
        // Soft-deleted files are excluded, so a deleted file with the same name does not count as
        // a clash.
        return dao.findByNameAndFolderIdAndDelFlag(name, folderId, false);
    }

    public FileEntity findById(Long id) {
        // Every method here that loads a file through this lookup treats a soft-deleted file as
        // missing (null).
        return dao.findByIdAndDelFlag(id, false);
    }


    /**
     * Two modes, chosen by rootParentId. With a non-zero root, the user needs a power record on
     * the root whose type is not "2", and each folder and file must lie inside that root. With
     * root 0, each folder needs the user's own power record of type "0", and files are refused
     * outright. Checks run per item inside the loops, so an error return after the first item
     * comes after earlier items were already marked deleted. The activity text is built along the
     * way and is recorded only for team or project types.
     */
    public ResultModel newDeleteFileAndFileFolder(Long userId, Long[] dirs, Long[] files,Long rootParentId,Long keyId,String type,String languageType) {
        String info="";//中文动态
        String infoEnglish="";//英文动态
        boolean withoutRoot = true;
        if(rootParentId!=0){
            FileFolderPowerEntity fileFolderPower = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(rootParentId, userId);
            // A missing power record and a type of "2" both give the same error.
            if (fileFolderPower == null || "2".equals(fileFolderPower.getPowerType())) {
                return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
            }
            // From here on, withoutRoot is false only when a root context was given and the user
            // passed the root check.
            withoutRoot = false;
        }

        if (dirs.length >0) {
            // The folder part of the activity text starts with the delete-folder label, and then
            // each folder name follows with a trailing space.
            info += Constants.DynamicType.delFilePackage.getName();//组装中文动态
            infoEnglish += Constants.DynamicType.delFilePackage.getNameEnglish();
            // 文件夹级联删除

            for (Long folderId : dirs) {
                if(withoutRoot) {
                    FileFolderPowerEntity fileFolderPower = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(folderId, userId);
                    // In root-less mode, any file in the request stops the whole call at the first
                    // folder, before anything is deleted.
                    if (files.length > 0 || fileFolderPower == null || !"0".equals(fileFolderPower.getPowerType())) {
                        return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
                    }
                }
                FileFolderEntity fileFolderEntity = fileFolderService.findById(folderId);
                // With a root, || binds looser than &&, so the folder must exist and also be
                // inside the root. inRoot also accepts the root itself, so the root folder can be
                // deleted this way.
                if (fileFolderEntity == null || !withoutRoot && !inRoot(fileFolderEntity, rootParentId)) {
                    return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
                }
                // Marks the folder, every folder whose parentIds contains it, and the undeleted
                // files in all of them as deleted before the power records are touched.
                delCascadeFolder(folderId, userId);
                //删除相应的权限
                List<FileFolderPowerEntity> fileFolderPowerEntities = fileFolderPowerService.findByFileFolderIdAndDelFlagFalse(folderId);
                for (FileFolderPowerEntity fileFolderPowerEntity : fileFolderPowerEntities) {
                    fileFolderPowerService.deleteFolderPower(fileFolderPowerEntity.getId());
                }
                //删除此文件夹
                fileFolderEntity.setDelFlag(true);
                fileFolderEntity.setUpdateBy(userId);
                fileFolderEntity.setUpdateDate(new Date());
                fileFolderService.sava(fileFolderEntity);
                info += fileFolderEntity.getName() + " ";//记录动态 文件夹名称
                infoEnglish += fileFolderEntity.getName() + " ";
            }
        }
        // Joins the two parts of the text. Example: folder "A" and file "b.txt" give the
        // delete-folder label, "A ", the and-file label, then "b.txt  ".
        if (dirs.length > 0 && files.length > 0) {
            info += Constants.DynamicType.andFile.getName();//记录动态 与 文件
            infoEnglish += Constants.DynamicType.andFile.getNameEnglish();
        }
        // When only files are deleted, the text starts with the delete-file label instead.
        if (files.length > 0 && dirs.length == 0) {
            info += Constants.DynamicType.delFile.getName();//记录动态 文件
            infoEnglish += Constants.DynamicType.delFile.getNameEnglish();
        }
        if (files.length > 0) {
            if(withoutRoot){
                // Files can only be deleted inside a root context; root-less mode reaches this
                // point only when dirs is empty.
                return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
            }
            for (Long fileId : files) {
                FileEntity fileEntity = findById(fileId);
                // A file whose folder cannot be found fails inRoot, because inRoot returns false
                // for null, and gives PARAM_ERROR.
                if (fileEntity == null || !inRoot(fileFolderService.findById(fileEntity.getFolderId()), rootParentId)) {
                    return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
                }
                fileEntity.setDelFlag(true);
                fileEntity.setUpdateBy(userId);//修改人
                fileEntity.setUpdateDate(new Date());//修改时间
                dao.save(fileEntity);
                info += fileEntity.getName() + "  ";//记录动态 文件名称
                infoEnglish += fileEntity.getName() + "  ";
            }
        }
        //添加动态
        Constants.DynamicParentType parentType = null;
        // Project files log under the project and team files under the company. Any other type
        // leaves parentType null and skips the activity entry below.
        if (Constants.FileType.project.getType().equals(type)) {
            parentType = Constants.DynamicParentType.project;
        } else if (Constants.FileType.team.getType().equals(type)) {
            parentType = Constants.DynamicParentType.company;
        }
            if(Constants.FileType.team.getType().equals(type)||Constants.FileType.project.getType().equals(type)) {
                dynamicService.saveDynamic(userId, parentType, keyId, Constants.DynamicOriginatorType.document, null, info, Constants.DynamicActionType.documentDelete, infoEnglish);
            }

        return ResultModel.ok();
    }

    /**
     * Moves files and folders to destDir inside one root folder. The root may not be 0. The
     * destination must exist and be in the root, and the user's power on the root must exist and
     * not be "2". Each moved item must also be in the root. Clashing names get "(n)" suffixes.
     * Moved folders, and every descendant, get their parentIds rewritten. Any exception becomes
     * PARAM_ERROR. On success the call returns the destination folder's listing.
     */
    public ResultModel newMoveFileAndFileFolder(User user, NewMoveFileAndFolderModel newMoveFileAndFolderModel, String languageType) {
        Map<String, Object> map=null;
        //当前文件夹不能为root
        if(newMoveFileAndFolderModel.getRootParentId()==0){
            return ResultModel.error(ResultStatus.ROOT_FILE_FOLDER_NOT_MOVE, languageType);
        }
        // 移动到的文件夹状态判断 判断权限 目标目录验证 目标目录是否可以移动
        FileFolderEntity folderEntity = fileFolderService.findById(newMoveFileAndFolderModel.getDestDir());
        if (folderEntity == null) {
            return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
        }
        FileFolderPowerEntity folderPowerEntity = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(newMoveFileAndFolderModel.getRootParentId(), user.getId());
        // The destination check sits here, after the power check, so a destination outside the
        // root gives the same error as missing power.
        if (folderPowerEntity == null || "2".equals(folderPowerEntity.getPowerType()) || !inRoot(folderEntity, newMoveFileAndFolderModel.getRootParentId())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
        }
        try{
            if(newMoveFileAndFolderModel.getFiles()!=null) {
                boolean firstClash = true;
                List<String> sqlNameList = new ArrayList<>();
                for (Long fileId : newMoveFileAndFolderModel.getFiles()) {
                    FileEntity fileEntity = findById(fileId);
                    // findById returns null for a missing or deleted file, and the next call then
                    // throws. The outer catch turns that into PARAM_ERROR.
                    FileFolderEntity fileFolderEntity=fileFolderService.findById(fileEntity.getFolderId());
                    if(fileFolderEntity==null){
                        return ResultModel.error(ResultStatus.ROOT_FILE_FOLDER_NOT_MOVE, languageType);
                    }
                    if (!inRoot(fileFolderEntity, newMoveFileAndFolderModel.getRootParentId())) {
                        return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
                    }
                    //获取重名文件
                    FileEntity fileByName = findByNameAndFolderIdAndTypeAndKeyId(fileEntity.getName(), newMoveFileAndFolderModel.getDestDir(), fileEntity.getType(), fileEntity.getKeyId());

                    // The name list of the destination is loaded only on the first clash, using
                    // that file's keyId and type, and is then reused. rechristen adds each new
                    // name to it, so two clashing files in one batch cannot both get the same
                    // suffix.
                    if (fileByName != null&&fileByName.getName()!=null) {
                        if (firstClash) {
                            sqlNameList = findNameByKeyIdAndTypeAndParentId(fileEntity.getKeyId(), fileEntity.getType(), newMoveFileAndFolderModel.getDestDir());
                            firstClash = false;
                        }
                        //如果为空 则说明查询失败
                        if(sqlNameList==null||sqlNameList.size()==0) {
                            return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                        }
                        //重名处理
                        fileEntity.setName(rechristen(sqlNameList, fileEntity.getName()));
                    }
                        // The file keeps its keyId and type; only its folder, name and updater
                        // change.
                        fileEntity.setFolderId(newMoveFileAndFolderModel.getDestDir());
                        fileEntity.setUpdateBy(user.getId());//修改者
                        dao.save(fileEntity);

                }
            }
            if (newMoveFileAndFolderModel.getDirs() != null) {
                List<String> sqlNameList = new ArrayList<>();
                boolean firstClash = true;
                for (Long fileFolderId : newMoveFileAndFolderModel.getDirs()) {
                    //处理级联问题
                    String parentIdsOld = ""; //原遗属ids
                    String parentIdOld = ""; //原遗属
                    FileFolderEntity fileFolderEntityOld = fileFolderService.findById(fileFolderId);
                    // inRoot returns false for a missing folder, so a bad folder id is refused
                    // here before it is dereferenced.
                    if (!inRoot(fileFolderEntityOld, newMoveFileAndFolderModel.getRootParentId())) {
                        return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
                    }
                    //不能移入自身或其子文件夹
                    if (inRoot(folderEntity, fileFolderId)) {
                        return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
                    }
                    //重名问题
                    FileFolderEntity folderByName = fileFolderService.findByKeyIdAndTypeAndParentIdAndName(
                            fileFolderEntityOld.getKeyId(), fileFolderEntityOld.getType(),
                            newMoveFileAndFolderModel.getDestDir(), fileFolderEntityOld.getName());
                    if (folderByName != null&&fileFolderEntityOld.getName()!=null) {
                        if(firstClash){
                            sqlNameList = fileFolderService.findNameByKeyIdAndTypeAndParentId(fileFolderEntityOld.getKeyId(), fileFolderEntityOld.getType(),
                                    newMoveFileAndFolderModel.getDestDir());
                            firstClash=false;
                        }
                        //如果为空 则说明查询失败
                        if(sqlNameList==null||sqlNameList.size()==0){
                            return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                        }
                        //重名处理
                        fileFolderEntityOld.setName(rechristen(sqlNameList, fileFolderEntityOld.getName()));
                    }
                        // The old ancestry must be captured before it is overwritten, because
                        // descendants are rewritten by cutting this old prefix off their
                        // parentIds.
                        parentIdsOld = fileFolderEntityOld.getParentIds();
                        parentIdOld = fileFolderEntityOld.getParentId().toString();
                        fileFolderEntityOld.setParentId(folderEntity.getId());
                        // New ancestry is the destination's parentIds, then "," and the
                        // destination id and ",". For destination 9 with null parentIds this gives
                        // ",9,". For ",1,5," it gives ",1,5,,9,", and contains(",9,") still
                        // matches.
                        fileFolderEntityOld.setParentIds(folderEntity.getParentIds() == null ? "," + folderEntity.getId() + "," : folderEntity.getParentIds() + "," + fileFolderEntityOld.getParentId() + ",");
                        fileFolderService.sava(fileFolderEntityOld);
                        //文件夹修改操作
                        List<FileFolderEntity> subFolders = fileFolderService.findByParentIdsLike("%," + fileFolderId + ",%");
                        for (FileFolderEntity fileFolderEntity : subFolders) {
                            //方法根据文件id构建此文件需要添加的值
                            if (StringUtils.isNotEmpty(fileFolderEntity.getParentIds())) {
                                // Keeps the part after the first ",oldParent,", or after the first
                                // comma if the folder had no ancestry. Example: folder 7 under 3
                                // moved to 9 (new ",9,"). Child ",1,3,7," gives "7,", and the new
                                // value is ",9,7,".
                                String relativeIds = StringUtils.substringAfter(fileFolderEntity.getParentIds(), StringUtils.isEmpty(parentIdsOld) ? "," : "," + parentIdOld + ",");
                               fileFolderEntity.setParentIds(fileFolderEntityOld.getParentIds() + relativeIds);
                            }
                            fileFolderEntity.setUpdateBy(user.getId());//修改者
                            fileFolderService.sava(fileFolderEntity);
                        }
                }

            }
            //返回文件夹
            map = fileFolderService.findMapByKeyIdAndTypeAndParentId(user,folderEntity.getKeyId(), folderEntity.getType(), folderEntity.getId(),newMoveFileAndFolderModel.getRootParentId());
        } catch (Exception e) {
            // Any runtime failure, such as a null lookup, is logged by message only and reported
            // as PARAM_ERROR.
            logger.info(e.getMessage());
            return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
        }

        return ResultModel.suc(map);
    }

    // 级联删除
    void delCascadeFolder(Long folderId, Long userId) {
        //根据folderid获取所有子文件夹，连同此文件夹本身
        List<FileFolderEntity> folders = fileFolderService.findByParentIdsLike("%," + folderId + ",%");
        // The folder itself is appended to its descendants, so the list is never empty after this
        // and the size check that follows always passes. The caller has already confirmed the
        // folder exists.
        folders.add(fileFolderService.findById(folderId));
        if (folders.size() > 0) {
            for (FileFolderEntity entity : folders) {
                entity.setDelFlag(true);
                entity.setUpdateBy(userId);
                entity.setUpdateDate(new Date());
                fileFolderService.sava(entity);
                //获取文件夹下所有文件
                List<FileEntity> files = findByFolderId(entity.getId());
                for (FileEntity fileEntity : files) {
                    fileEntity.setDelFlag(true);
                    fileEntity.setUpdateBy(userId);
                    fileEntity.setUpdateDate(new Date());
                    dao.save(fileEntity);
                }
            }
        }
    }


    /**
     * Moves files and folders like newMoveFileAndFileFolder but with no power or root checks. A
     * destDir of null or 0 means top level: files then get a null folderId, while folders get
     * parentId 0 and null parentIds. The keyId and type of the last processed item select the
     * listing that is returned.
     */
    public ResultModel modifyFileAndFileFolder(Long[] files, Long[] dirs, Long destDir, User currentUser, String languageType) {
        FileFolderEntity folderEntity = null;
        Long keyId=null;
        String type=null;
        // The destination folder is loaded only for a non-zero destDir. If that id finds no
        // folder, the parentIds step for a moved folder throws, and the catch turns it into
        // PARAM_ERROR.
        if(destDir!=null&&destDir!=0){
            folderEntity = fileFolderService.findById(destDir);
        }
        try {

            if (files != null) {
                // 循环处理文件
                boolean firstClash = true;
                List<String> sqlNameList = new ArrayList<>();
                for (Long fileId : files) {
                    FileEntity fileEntity = findById(fileId);
                    // Overwritten for each item, so the last folder wins, or else the last file.
                    // If both arrays are null, keyId and type stay null.
                    keyId= fileEntity.getKeyId();
                    type = fileEntity.getType();
                    // 判断是否重名 有修改策略
                   FileEntity fileByName = findByNameAndFolderIdAndTypeAndKeyId(fileEntity.getName(),destDir==null||destDir==0?null:destDir,fileEntity.getType(),fileEntity.getKeyId());
                    if (fileByName != null&&fileByName.getName()!=null) {
                        if(firstClash) {
                            sqlNameList = findNameByKeyIdAndTypeAndParentId(fileEntity.getKeyId(), fileEntity.getType(), destDir!=null&&destDir!=0?destDir:null);
                            firstClash = false;
                            }
                        //如果为空 则说明查询失败
                        if(sqlNameList==null||sqlNameList.size()==0){
                            return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                        }
                        //重名处理
                        fileEntity.setName(rechristen(sqlNameList, fileEntity.getName()));
                    }
                    // 做相应的修改
                    fileEntity.setFolderId(destDir==null||destDir==0?null:destDir);// 目标目录
                    fileEntity.setUpdateBy(currentUser.getId());//修改者
                    dao.save(fileEntity);
                }
            }
            // 获取所有的子文件夹
            if (dirs != null) {
                // 循环文件夹
                List<String> sqlNameList = new ArrayList<>();
                boolean firstClash = true;
                for (Long fileFolderId : dirs) {
                    //处理级联问题
                    String parentIdsOld = ""; //原遗属ids
                    String parentIdOld = ""; //原遗属
                    FileFolderEntity fileFolderEntityOld = fileFolderService.findById(fileFolderId);
                    keyId = fileFolderEntityOld.getKeyId();
                    type = fileFolderEntityOld.getType();
                    //不能移入自身或其子文件夹
                    if (folderEntity != null && inRoot(folderEntity, fileFolderId)) {
                        return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
                    }
                    //重名问题
                    FileFolderEntity folderByName = fileFolderService.findByKeyIdAndTypeAndParentIdAndName(fileFolderEntityOld.getKeyId(), fileFolderEntityOld.getType(), destDir==null?0:destDir, fileFolderEntityOld.getName());
                    if (folderByName != null&&fileFolderEntityOld.getName()!=null) {
                        if(firstClash){
                            sqlNameList = fileFolderService.findNameByKeyIdAndTypeAndParentId(fileFolderEntityOld.getKeyId(), fileFolderEntityOld.getType(), destDir==null?0:destDir);
                            firstClash = false;
                        }
                        //如果为空 则说明查询失败
                        if(sqlNameList==null||sqlNameList.size()==0){
                            return ResultModel.error(ResultStatus.SYS_ERROR, languageType);
                        }
                        //重名处理
                        fileFolderEntityOld.setName(rechristen(sqlNameList, fileFolderEntityOld.getName()));
                    }
                    // 做相应的修改 和 名字 目标节点
                        parentIdsOld = fileFolderEntityOld.getParentIds();
                        parentIdOld = fileFolderEntityOld.getParentId().toString();
                        fileFolderEntityOld.setParentId(destDir != null && destDir != 0 ? destDir : 0l);// 目标目录
                        // Null parentIds at the top level; otherwise the destination's ancestry
                        // plus the destination id. Example: destination 9 with empty parentIds
                        // gives ",9,".
                        fileFolderEntityOld.setParentIds(destDir != null && destDir != 0 ? ((StringUtils.isEmpty(folderEntity.getParentIds())) ? "," + folderEntity.getId() + "," : folderEntity.getParentIds() + "," + folderEntity.getId() + ",") : null);
                        fileFolderService.sava(fileFolderEntityOld);
                        //文件夹修改操作
                        List<FileFolderEntity> subFolders = fileFolderService.findByParentIdsLike("%," + fileFolderId + ",%");
                        for (FileFolderEntity fileFolderEntity : subFolders) {
                            //方法根据文件id构建此文件需要添加的值
                            if (StringUtils.isNotEmpty(fileFolderEntity.getParentIds())) {
                                String relativeIds = StringUtils.substringAfter(fileFolderEntity.getParentIds(), StringUtils.isEmpty(parentIdsOld) ? "," : "," + parentIdOld + ",");
                               // When the moved folder is now top-level, "," replaces the prefix.
                               // Example: old parent 3, child ",1,3,7," becomes ",7,".
                               fileFolderEntity.setParentIds((fileFolderEntityOld.getParentIds() == null ? "," : fileFolderEntityOld.getParentIds()) + relativeIds);
                            }
                            fileFolderEntity.setUpdateBy(currentUser.getId());//修改者
                            fileFolderService.sava(fileFolderEntity);
                        }
                }
            }
            //返回文件夹
            return fileFolderService.getFileAndFolderInfo(currentUser,keyId,destDir==null?0L:destDir,type,languageType);
        } catch (Exception e) {
            logger.info(e.getMessage());
            return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
        }
    }

    @Override
    public List<FileEntity> findByKeyIdAndTypeAndFolderId(Long keyId, String type) {
        // Returns only undeleted files whose folderId is null, so it lists the top-level files of
        // one key and type.
        return dao.findByKeyIdAndTypeAndFolderIdIsNullAndDelFlagFalse(keyId, type);
    }


    public FileEntity findByKeyIdAndTypeAndName(Long keyId, String type, String name) {
        // Matches only top-level (null folderId), undeleted files with this exact name.
        return dao.findByKeyIdAndTypeAndNameAndFolderIdIsNullAndDelFlag(keyId, type, name, false);
    }

    public FileEntity findByNameAndFolderIdAndTypeAndKeyId(String name, Long folderId, String type, Long keyId) {
        // Exact-name lookup scoped to one folder, owner key and type, and used for every clash
        // check in this class.
        return dao.findByNameAndFolderIdAndTypeAndKeyIdAndDelFlagFalse(name, folderId, type, keyId);
    }
    //组织名称
    public List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long folderId) {
        // The names returned feed rechristen, which adds to the list, so the dao must return a
        // modifiable list.
        return dao.findNameByKeyIdAndTypeAndParentId(keyId, type, folderId);
    }


    @Override
    public Integer findCompanyIdCountFileSize(Long companyId) {
        return dao.findCompanyIdCountFileSize(companyId);
    }

    public FileEntity findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    @Override
    public List<Object> findByRootParentIdAndNameLike(String rootParentIds, Long rootParentId, String name, Long userId) {
        return dao.findByRootParentIdAndNameLike(rootParentIds, rootParentId, name, userId);
    }

    public String repeatFileCheck(Long keyId, String type, Long folderId, String name) {
        // The base name runs up to the first dot, but the extension below is taken from the last
        // dot. Example: "report.v2.pdf" gives base "report". If two undeleted names match
        // "report%", the result is "report(2).pdf".
        String baseName = StringUtils.substringBefore(name, ".");
        Integer fileCount = dao.countNameByKeyIdAndTypeAndFolderIdAndDelFlagFalseAndNameLike(keyId, type, folderId, baseName + "%");
        // The count uses a prefix LIKE, so unrelated names such as "reports.txt" also raise the
        // number. Zero matches return the name unchanged.
        if (fileCount > 0) {
            return baseName + "(" + fileCount + ")" + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        } else
            return name;
    }

    @Override
    public List<FileEntity> findByFolderId(Long folderId) {
        return dao.findByFolderIdAndDelFlagFalse(folderId);
    }

    /**
     * Adds a file record into a folder inside the root. The user's root power must exist and not
     * be "2", and the folder must be in the root. An exact-name clash is refused rather than
     * renamed. Only records without an id are created; anything with an id gives PARAM_ERROR.
     */
    public ResultModel<FileEntity> newAddFile(Long userId, Long rootParentId, FileEntity fileEntity, String languageType) {
        FileFolderPowerEntity fileFolderPower = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(rootParentId,userId);
        if (fileFolderPower == null || "2".equals(fileFolderPower.getPowerType()) || !inRoot(fileFolderService.findById(fileEntity.getFolderId()), rootParentId)) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
        }
        FileEntity fileByName = findByNameAndFolderIdAndTypeAndKeyId(fileEntity.getName(),fileEntity.getFolderId(),fileEntity.getType(),fileEntity.getKeyId());
        if(fileByName!=null){
            return ResultModel.error(ResultStatus.FILE_NAME_EXIST, languageType);
        }
        //新增操作
        if (fileEntity.getId() == null) {
            if(Constants.FileType.team.getType().equals(fileEntity.getType())) {
                // Team files are owned directly by the company, so keyId is the company id.
                fileEntity.setCompanyId(fileEntity.getKeyId());
            }
            if(Constants.FileType.project.getType().equals(fileEntity.getType())) {
                Project project = projectService.findByProjectId(fileEntity.getKeyId());
                if(project==null){
                    return ResultModel.error(ResultStatus.PROJECT_NO_EXIST, languageType);
                }
                // A project with no company leaves companyId as sent.
                if (project.getCompanyId()!=null) {
                    fileEntity.setCompanyId(project.getCompanyId());
                }
            }
                //配置文件
                fileEntity.setCdnBucket(qiNiuConfig.getName());
                fileEntity.setCreateBy(userId);
                fileEntity.setUpdateBy(userId);
                fileEntity = sava(fileEntity);
                return ResultModel.suc(fileEntity);
        }
         else {
            return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
        }

    }

    /**
     * Renames one file inside the root. It checks the user's root power and that the file lies in
     * the root. A name clash is checked only when the name actually changes. The stored object is
     * then renamed in Qiniu or Amazon storage, the record's key and URLs are updated, and the
     * record is saved.
     */
    public ResultModel<FileEntity> newUpdateFileName(Long userId, UpdateFileNameModel updateFileNameModel, String languageType) {
        FileFolderPowerEntity fileFolderPower = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(updateFileNameModel.getRootParentId(),userId);
        if (fileFolderPower == null || "2".equals(fileFolderPower.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
        }
        FileEntity oldFileEntity = findById(updateFileNameModel.getFileId());
        if (oldFileEntity==null || !inRoot(fileFolderService.findById(oldFileEntity.getFolderId()), updateFileNameModel.getRootParentId())) {
            return ResultModel.error(ResultStatus.FILE_NO_EXIST, languageType);
        }
        //如果名称相同则不会操作
        if(!oldFileEntity.getName().equals(updateFileNameModel.getFileName())) {
            FileEntity fileByName = findByNameAndFolderIdAndTypeAndKeyId(updateFileNameModel.getFileName(), oldFileEntity.getFolderId(), oldFileEntity.getType(), oldFileEntity.getKeyId());
            if (fileByName != null) {
                return ResultModel.error(ResultStatus.FILE_NAME_EXIST, languageType);
            }

        }
        //七牛修改名称
        if(oldFileEntity.getCdnBucket().equals(qiNiuConfig.getName())){
            boolean renamed = QiNiuUtil.updateFileName(oldFileEntity, updateFileNameModel.getFileName());
            if (renamed) {
                // Keeps only the first path segment of the old key. Example: "abc/old.txt" becomes
                // "abc/new.txt". A key with no "/" keeps the whole key as that segment.
                oldFileEntity.setCdnKey(oldFileEntity.getCdnKey().split("/")[0] + "/" + updateFileNameModel.getFileName());
                oldFileEntity.setUrl(Constants.QINIU_ADDRESS + oldFileEntity.getCdnKey());
                oldFileEntity.setDownloadUrl(oldFileEntity.getUrl() + Constants.QINIU_LAST_ADDRESS);
            } else if (!oldFileEntity.getName().equals(updateFileNameModel.getFileName())) {
                return ResultModel.error(ResultStatus.RENAME_FAILED, languageType);
            }
        }else {//亚马逊修改名称
            boolean renamed = AmazonStorageUtil.rename(oldFileEntity.getCdnBucket(), oldFileEntity.getName(), updateFileNameModel.getFileName());
            if (!renamed) {
                return ResultModel.error(ResultStatus.RENAME_FAILED, languageType);
            }
            String url = AmazonStorageUtil.getUrlFromS3(oldFileEntity.getCdnBucket(), updateFileNameModel.getFileName());
            oldFileEntity.setUrl(url);
            oldFileEntity.setDownloadUrl(url);
        }
        oldFileEntity.setName(updateFileNameModel.getFileName());
        oldFileEntity.setUpdateBy(userId);
        oldFileEntity.setUpdateDate(new Date());
        oldFileEntity = sava(oldFileEntity);

        return ResultModel.suc(oldFileEntity);
    }

    /**
     * Replaces a file record with the caller's fileEntity after checking root power and that the
     * stored file lies in the root. The clash check uses the incoming folderId, type and keyId.
     * Storage is renamed even when the name is unchanged, and a failure matters only if the name
     * changed.
     */
    public ResultModel<FileEntity> newUpdateFile(Long userId,Long rootParentId, FileEntity fileEntity, String languageType) {
        FileFolderPowerEntity fileFolderPower = fileFolderPowerService.findByFileFolderIdAndUserIdAndDelFlagFalse(rootParentId,userId);
        if (fileFolderPower == null || "2".equals(fileFolderPower.getPowerType())) {
            return ResultModel.error(ResultStatus.FILE_FOLDER_POWER_ADMIN_NO_EXIST, languageType);
        }
        FileEntity oldFileEntity = findById(fileEntity.getId());
        if (oldFileEntity==null || !inRoot(fileFolderService.findById(oldFileEntity.getFolderId()), rootParentId)) {
            return ResultModel.error(ResultStatus.FILE_NO_EXIST, languageType);
        }
        //如果名称相同则不会操作
        if(!oldFileEntity.getName().equals(fileEntity.getName())) {
            FileEntity fileByName = findByNameAndFolderIdAndTypeAndKeyId(fileEntity.getName(), fileEntity.getFolderId(), fileEntity.getType(), fileEntity.getKeyId());
            if (fileByName != null) {
                return ResultModel.error(ResultStatus.FILE_NAME_EXIST, languageType);
            }

        }
        //七牛修改名称
        Boolean renamed = true;
        if(oldFileEntity.getCdnBucket().equals(qiNiuConfig.getName())){
            // On success the old entity's key and URLs are updated so the values copied below
            // point at the renamed object.
            renamed = QiNiuUtil.updateFileName(oldFileEntity, fileEntity.getName());
            if (renamed) {
               oldFileEntity.setCdnKey(oldFileEntity.getCdnKey().split("/")[0] + "/" + fileEntity.getName());
               oldFileEntity.setUrl(Constants.QINIU_ADDRESS + oldFileEntity.getCdnKey());
               oldFileEntity.setDownloadUrl(oldFileEntity.getUrl() + Constants.QINIU_LAST_ADDRESS);
            }
        }else {//亚马逊修改名称
            renamed = AmazonStorageUtil.rename(oldFileEntity.getCdnBucket(), oldFileEntity.getName(), fileEntity.getName());
            if(renamed) {
            String url = AmazonStorageUtil.getUrlFromS3(oldFileEntity.getCdnBucket(),fileEntity.getName());
                oldFileEntity.setUrl(url);
                oldFileEntity.setDownloadUrl(url);
            }
        }
        // Unlike newUpdateFileName, a failed rename with a changed name reports PARAM_ERROR.
        if (!oldFileEntity.getName().equals(fileEntity.getName())) {
            if(!renamed){
                return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
                }
            }
            // Repeating the split on a key already rebuilt above gives the same result. Example:
            // "abc/new.txt" again gives "abc/new.txt". Everything else on the saved record comes
            // from the caller's fileEntity as sent.
            fileEntity.setCdnKey(oldFileEntity.getCdnKey().split("/")[0] + "/" + fileEntity.getName());
            fileEntity.setUrl(oldFileEntity.getUrl());
            fileEntity.setDownloadUrl(oldFileEntity.getDownloadUrl());
            fileEntity.setUpdateBy(userId);
            fileEntity = sava(fileEntity);
            return ResultModel.suc(fileEntity);
    }

    @Override
    public List<FileEntity> findByKeyIdAndTypeAndNameLike(Long keyId, String type, String name) {
        return dao.findByKeyIdAndTypeAndNameLikeAndDelFlagFalse(keyId, type, name);
    }

   /**
    * Deletes in personal space. Team type is refused. Project type needs a project with no company
    * that the user owns. Any other type passes with no check. Both arrays must be non-null; empty
    * arrays are fine. Descendant folders and their files are marked deleted, then each listed
    * folder and its files, then the listed files. Power records are not removed and no activity is
    * recorded.
    */
   public ResultModel delPersonalFileAndFileFolder(Long[] files, Long[] dirs, String type, Long keyId, User user, String languageType) {
       if (Constants.FileType.team.getType().equals(type)) {
           return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
       } else if (Constants.FileType.project.getType().equals(type)) {
           //根据项目id获取项目表身份 验证身份

           Project project = projectService.findByProjectId(keyId);

           // The empty branch means the check passed; every other project state falls to the
           // error.
           if (project != null && project.getCompanyId() == null && project.getOwnerId().equals(user.getId())) {
               //通过
           } else
               return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
       }
       for (Long fileFolderId : dirs) {
           FileFolderEntity fileFolderEntity = fileFolderService.findById(fileFolderId);
           if (fileFolderEntity == null) {
               // Folders earlier in the array have already been marked deleted by the time this
               // error returns.
               return ResultModel.error(ResultStatus.FILE_FOLDER_NO_EXIST, languageType);
           }
           List<FileFolderEntity> subFolders = fileFolderService.findByParentIdsLike("%," + fileFolderId + ",%");
           for (FileFolderEntity entity : subFolders) {
               //修改文件父id 和文件夹
               entity.setDelFlag(true);
               entity.setUpdateBy(user.getId());
               fileFolderService.sava(entity);
               //查找文件夹中所有文件
               deleteFile(entity.getId(), user);
           }
           //修改自身状态
           fileFolderEntity.setDelFlag(true);
           fileFolderEntity.setUpdateBy(user.getId());
           fileFolderService.sava(fileFolderEntity);
           // The folder's own files are handled here, because the LIKE query above returns only
           // descendants.
           deleteFile(fileFolderEntity.getId(), user);
       }
       for (Long fileId : files) {
           FileEntity fileEntity = findById(fileId);
           if (fileEntity == null) {
               return ResultModel.error(ResultStatus.PARAM_ERROR, languageType);
           }
           fileEntity.setDelFlag(true);
           fileEntity.setUpdateBy(user.getId());//修改人
           dao.save(fileEntity);
       }
       return ResultModel.ok();
   }

    private void deleteFile(Long folderId, User currentUser) {
        //查找文件夹中所有文件并做修改
        List<FileEntity> files = findByFolderId(folderId);
        for (FileEntity fileEntity : files) {
            //修改文件父id 和文件夹
            fileEntity.setDelFlag(true);
            fileEntity.setUpdateBy(currentUser.getId());//修改人
            dao.save(fileEntity);
        }
    }

    //文件夹修改操作
    private void modifyFileFolder(Long fileFolderId,String parentIds,String parentIdsOld,String parentIdOld,User currentUser){
        // Rewrites each descendant's parentIds. When the old ancestry is empty, the new prefix and
        // a comma are placed in front. Otherwise the text after the first "oldParent," is kept.
        // Example: old parent "3" and new ",9" turn ",1,3,7," into ",9,7,".
        List<FileFolderEntity> subFolders = fileFolderService.findByParentIdsLike("%," + fileFolderId + ",%");
        for (FileFolderEntity fileFolderEntity : subFolders) {
            //方法根据文件id构建此文件需要添加的值
            if (StringUtils.isEmpty(parentIdsOld)) {
                fileFolderEntity.setParentIds(parentIds + "," + fileFolderEntity.getParentIds());
            }
            if (StringUtils.isNotEmpty(parentIdsOld)) {
                fileFolderEntity.setParentIds(parentIds == null ? substringAfter(fileFolderEntity.getParentIds(),parentIdOld) : parentIds + "," + substringAfter(fileFolderEntity.getParentIds(),parentIdOld));
            }
            fileFolderEntity.setUpdateBy(currentUser.getId());//修改者
            fileFolderService.sava(fileFolderEntity);
        }
    }
    private String substringAfter(String str, String s){
         // Returns the text after the first occurrence of s followed by a comma, or an empty
         // string if it is absent.
         return  StringUtils.substringAfter(str, s + ",");
    }

    //文件夹是根文件夹本身或位于其下
    static boolean inRoot(FileFolderEntity folder, Long rootParentId) {
        // The commas keep ids from matching inside others. Example: parentIds ",1,15," holds root
        // 15 but not root 5. String.valueOf turns null parentIds into "null", so a top-level
        // folder matches only itself.
        return folder != null && (folder.getId().equals(rootParentId) || String.valueOf(folder.getParentIds()).contains("," + rootParentId + ","));
    }


    //修改重名问题
    private String rechristen (List<String> sqlNameList,String name){
        // Appends "(n)" before the last dot, counting up from 1 until the name is not in the list.
        // Example: list ["a.txt", "a(1).txt"] and name "a.txt" give "a(2).txt". A name not in the
        // list comes back unchanged. The result is always added to the list.
        String resName = name;
        int number = 0;
        //查找后缀索引
        int i = name.lastIndexOf(".");
        // With no dot the whole name is the base, so "a" becomes "a(1)". "x.tar.gz" becomes
        // "x.tar(1).gz".
        String fileName = i==-1?name:name.substring(0,i);
        String fileSuffix =i==-1? "":name.substring(i, name.length());
        while (sqlNameList.contains(resName)) {
            number++;
            resName = fileName + "(" + number + ")" + fileSuffix;
        }
        sqlNameList.add(resName);
        return resName;
    }

    public List<FileFolderEntity> saveAllFold(){
        //获取不在文件夹中的文件所属的公司、类型和keyId
        List<Object[]> objectList = dao.findByCompanyIdNotNullAndFolderIdIsNuLL();
        List<FileFolderEntity> fileFolderEntities = new ArrayList<>();
        for (Object[] objects : objectList) {
            // Each group of folder-less files gets one top-level folder with a fixed name, created
            // by user 0, with parentId 0 and defaultValue "0".
            FileFolderEntity fileFolderEntity = new FileFolderEntity();
            fileFolderEntity.setCompanyId(Long.valueOf(objects[0].toString()));
            fileFolderEntity.setType(objects[1].toString());
            fileFolderEntity.setKeyId(Long.valueOf(objects[2].toString()));
            fileFolderEntity.setCreateBy(0L);
            fileFolderEntity.setParentId(0L);
            fileFolderEntity.setDefaultValue("0");
            fileFolderEntity.setName("历史文件夹");
           fileFolderEntities.add(fileFolderEntity);
        }

        // The saved folders are returned with their ids so they can be passed to updateAll.
        return fileFolderService.saveList(fileFolderEntities);
    }

    public void updateAll(List<FileFolderEntity> fileFolderEntities) {
        for (FileFolderEntity fileFolderEntity : fileFolderEntities) {
            // Sends each folder's id together with its companyId, type and keyId to the dao. It
            // therefore needs folders that already have ids, such as the list returned by
            // saveAllFold.
            dao.updateByKey(fileFolderEntity.getId(), fileFolderEntity.getCompanyId(), fileFolderEntity.getType(), fileFolderEntity.getKeyId());
        }
    }
}
