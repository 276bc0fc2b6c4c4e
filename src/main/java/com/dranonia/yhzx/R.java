package com.dranonia.yhzx;

public final class R {
  private R() {}

  public static final class bool {
    public static int IS_FORMAL=0x7f040000;

    public static int isLocal=0x7f040003;

    private bool() {
    }
  }

  public static final class id {
    public static int fl_video=0x7f080059;

    public static int iv_launch=0x7f080069;

    public static int lly_p=0x7f08006e;

    public static int main=0x7f080071;

    public static int pay_fl=0x7f08007e;

    public static int pb=0x7f08007f;

    public static int root_fl=0x7f080086;

    public static int tv_p=0x7f0800bc;

    public static int update_btn=0x7f0800c0;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_main=0x7f0b001c;

    public static int dialog_update=0x7f0b001e;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;

    public static int launch=0x7f0c0001;

    public static int update_1=0x7f0c0002;

    public static int update_2=0x7f0c0003;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name=0x7f0d001c;

    public static int vueUrl=0x7f0d0028;

    private string() {
    }
  }

  public static final class style {
    public static int AppTheme=0x7f0e0005;

    public static int BDAlertDialog=0x7f0e0006;

    public static int UpdateProgress=0x7f0e0115;

    private style() {
    }
  }

  public static final class xml {
    public static int filepaths=0x7f100000;

    public static int network_security_config=0x7f100001;

    private xml() {
    }
  }
}
