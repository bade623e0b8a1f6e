package cn.m4399.recharge.thirdparty.imageloader.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Generates names for files at disc cache. Image uri is used for name
 * generation.
 * 
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        // A null URI throws here. Names may start with '-' because hashCode can be negative.
        return String.valueOf(imageUri.hashCode());
    }
}
