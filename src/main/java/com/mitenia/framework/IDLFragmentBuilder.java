/*
 * Creates a fragment through its class's no-argument constructor, logging any exception and
 * returning null then.
 */
package com.mitenia.framework;

import com.mitenia.util.LogUtil;

public class IDLFragmentBuilder {
    public IDLFragment build(Class<? extends IDLFragment> fragmentClazz) {
        IDLFragment fragment = null ;

        try {
            fragment = fragmentClazz.newInstance() ;
        }
        catch (Exception e) {
            LogUtil.getInstance().debug(e.getMessage(), e);
        }

        return fragment ;
    }
}
