#!/usr/bin/python3
# Stand-in FAT driver for the memory card stand-in (insert-card.sh), for kernels without vfat.
# insert-card.sh links it as /sbin/mount.vfat, so mount(8) runs it for a FAT card:
#     mount.vfat DEVICE DIRECTORY [-o OPTIONS]
# It mounts DEVICE on DIRECTORY through FUSE (Debian's python3-fusepy), listed by mount(8) under
# the device's name. The card's files are read with mtools when it is mounted and each change is
# written back to the card with mtools at once (a file when it is closed), so the card always
# holds a FAT file system that mkdosfs, mtools or a kernel's vfat can read.
import errno
import os
import re
import shutil
import subprocess
import sys
import tempfile

from fusepy import FUSE, FuseOSError, Operations


class FatCard(Operations):

    def __init__(self, device, cache):
        self.device = device
        self.cache = cache
        self.changed = set()

    def mtools(self, *command):
        result = subprocess.run(command[:1] + ("-i", self.device) + command[1:], capture_output=True,
                                env=dict(os.environ, MTOOLS_SKIP_CHECK="1"))
        if result.returncode != 0:
            sys.stderr.write(result.stderr.decode(errors="replace"))
            raise FuseOSError(errno.EIO)

    def real(self, path):
        return self.cache + path

    def getattr(self, path, fh=None):
        try:
            st = os.lstat(self.real(path))
        except OSError as e:
            raise FuseOSError(e.errno)
        return {key: getattr(st, key) for key in ("st_mode", "st_nlink", "st_size", "st_uid", "st_gid",
                                                    "st_atime", "st_mtime", "st_ctime")}

    def readdir(self, path, fh):
        return [".", ".."] + os.listdir(self.real(path))

    def open(self, path, flags):
        fh = os.open(self.real(path), flags)
        if flags & (os.O_WRONLY | os.O_RDWR | os.O_TRUNC):
            self.changed.add(fh)
        return fh

    def create(self, path, mode, fi=None):
        fh = os.open(self.real(path), os.O_WRONLY | os.O_CREAT | os.O_TRUNC, mode)
        self.changed.add(fh)
        return fh

    def read(self, path, size, offset, fh):
        return os.pread(fh, size, offset)

    def write(self, path, data, offset, fh):
        self.changed.add(fh)
        return os.pwrite(fh, data, offset)

    def truncate(self, path, length, fh=None):
        os.truncate(self.real(path), length)
        if fh is None:
            self.mtools("mcopy", "-o", self.real(path), "::" + path)
        else:
            self.changed.add(fh)

    def flush(self, path, fh):
        if fh in self.changed:
            self.changed.discard(fh)
            self.mtools("mcopy", "-o", self.real(path), "::" + path)

    def release(self, path, fh):
        self.flush(path, fh)
        os.close(fh)

    def unlink(self, path):
        self.mtools("mdel", "::" + path)
        os.unlink(self.real(path))

    def mkdir(self, path, mode):
        self.mtools("mmd", "::" + path)
        os.mkdir(self.real(path), mode)

    def rmdir(self, path):
        self.mtools("mrd", "::" + path)
        os.rmdir(self.real(path))

    def rename(self, old, new):
        if os.path.exists(self.real(new)):
            self.unlink(new) if os.path.isfile(self.real(new)) else self.rmdir(new)
        self.mtools("mren", "::" + old, "::" + new)
        os.rename(self.real(old), self.real(new))

    def chmod(self, path, mode):
        return 0

    def chown(self, path, uid, gid):
        return 0

    def utimens(self, path, times=None):
        os.utime(self.real(path), times)

    def statfs(self, path):
        fd = os.open(self.device, os.O_RDONLY)
        try:
            size = os.lseek(fd, 0, os.SEEK_END)
        finally:
            os.close(fd)
        listing = subprocess.run(["mdir", "-i", self.device, "::/"], capture_output=True, text=True,
                                 env=dict(os.environ, MTOOLS_SKIP_CHECK="1")).stdout
        free = re.search(r"([\d ]+) bytes free", listing)
        free = int(free.group(1).replace(" ", "")) if free else 0
        return {"f_bsize": 1024, "f_frsize": 1024, "f_blocks": size // 1024, "f_bfree": free // 1024,
                "f_bavail": free // 1024, "f_namemax": 255}

    def destroy(self, path):
        shutil.rmtree(self.cache, ignore_errors=True)


def main(device, directory):
    cache = tempfile.mkdtemp(prefix="card-")
    # An empty card has nothing to copy, which mcopy reports as an error.
    subprocess.run(["mcopy", "-s", "-n", "-m", "-i", device, "::*", cache + "/"], capture_output=True,
                   env=dict(os.environ, MTOOLS_SKIP_CHECK="1"))
    FUSE(FatCard(device, cache), directory, foreground=False, nothreads=True, fsname=device,
         subtype="vfat")


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
