package com.evbedor.category.utils.manager;

/**
 * Empty class with no members.
 */
class OfflineDownLoadManager$1 {
}
