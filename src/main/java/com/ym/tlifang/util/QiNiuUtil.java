package com.ym.tlifang.util;

import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.util.Auth;
import com.ym.tlifang.file.FileEntity;
import com.ym.tlifang.util.qiniu.QiNiuConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Qiniu storage through its SDK: upload tokens and renames. The settings come from QiNiuConfig.
 */
@Component
public class QiNiuUtil {

    private static final Logger logger = LoggerFactory.getLogger(QiNiuUtil.class);

    private static QiNiuConfig config;

    @Autowired
    public void setConfig(QiNiuConfig qiNiuConfig) {
        config = qiNiuConfig;
    }

    private static Auth auth() {
        return Auth.create(config.getAccessKey(), config.getSecretKey());
    }

    /** An upload token for the bucket, valid for an hour. */
    public static String getUpToken(String bucket) {
        return auth().uploadToken(bucket);
    }

    /**
     * Renames the file's object in its bucket: the key keeps its first path segment and gets the new
     * name after it ("dir/old.txt" becomes "dir/new.txt"). False when Qiniu refuses.
     */
    public static boolean updateFileName(FileEntity file, String newName) {
        String host = config.getHost();
        Region region = new Region.Builder().region("z0").srcUpHost(host).accUpHost(host).iovipHost(host)
                .rsHost(host).rsfHost(host).apiHost(host).build();
        Configuration cfg = new Configuration(region);
        cfg.useHttpsDomains = false;
        String newKey = file.getCdnKey().split("/")[0] + "/" + newName;
        try {
            new BucketManager(auth(), cfg).rename(file.getCdnBucket(), file.getCdnKey(), newKey);
            return true;
        } catch (QiniuException e) {
            logger.info("qiniu rename {} -> {}: {}", file.getCdnKey(), newKey, e.getMessage());
            return false;
        }
    }
}
