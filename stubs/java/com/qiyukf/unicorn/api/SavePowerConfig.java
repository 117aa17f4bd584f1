// Stand-in for Qiyu's power-saving settings.
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
