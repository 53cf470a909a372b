// Weex示例: a weex bundle showing the signed-in user's name from the account module.
define('@weex-component/hello', function (require, exports, module) {
  module.exports = {
    data: function () { return { name: '' }; },
    created: function () {
      var self = this;
      require('@weex-module/YXAccount').getUserInfo({}, function (res) { self.name = res; });
    }
  };
});
